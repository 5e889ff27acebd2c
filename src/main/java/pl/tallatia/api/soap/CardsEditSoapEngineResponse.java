package pl.tallatia.api.soap;

/**
 * Class represents the cardEdit response from server; only the status is read.
 */
public class CardsEditSoapEngineResponse extends SoapEngineResponse {
}
