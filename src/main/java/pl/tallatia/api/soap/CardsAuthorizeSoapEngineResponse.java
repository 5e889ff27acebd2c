package pl.tallatia.api.soap;

/**
 * Class represents the cardAuthorize response from server; only the status is read.
 */
public class CardsAuthorizeSoapEngineResponse extends SoapEngineResponse {
}
