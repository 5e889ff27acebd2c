package pl.tallatia.api.soap;

/**
 * Class represents the changeLimit response from server; only the status is read.
 */
public class ChangeLimitSoapEngineResponse extends SoapEngineResponse {
}
