package pl.tallatia.api.soap;

/**
 * Class represents the freezeMoney response from server; only the status is read.
 */
public class CardsFreezeMoneySoapEngineResponse extends SoapEngineResponse {
}
