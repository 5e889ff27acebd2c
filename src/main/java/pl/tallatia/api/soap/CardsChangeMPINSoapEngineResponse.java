package pl.tallatia.api.soap;

/**
 * Class represents the cardChangeMpin response from server; only the status is read.
 */
public class CardsChangeMPINSoapEngineResponse extends SoapEngineResponse {
}
