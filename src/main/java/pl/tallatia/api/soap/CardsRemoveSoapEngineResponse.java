package pl.tallatia.api.soap;

/**
 * Class represents the cardRemove response from server; only the status is read.
 */
public class CardsRemoveSoapEngineResponse extends SoapEngineResponse {
}
