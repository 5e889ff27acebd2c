package pl.tallatia.api.soap;

/**
 * Class represents the cardDefault response from server; only the status is read.
 */
public class CardsDefaultSoapEngineResponse extends SoapEngineResponse {
}
