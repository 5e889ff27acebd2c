package pl.tallatia.api.soap;

/**
 * Class represents the cardResetMpin response from server; only the status is read.
 */
public class CardsResetMpinSoapEngineResponse extends SoapEngineResponse {
}
