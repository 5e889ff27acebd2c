package pl.tallatia.api.soap;

/**
 * Class represents the cardVerify3DS response from server; only the status is read.
 */
public class CardsVerify3DSSoapEngineResponse extends SoapEngineResponse {
}
