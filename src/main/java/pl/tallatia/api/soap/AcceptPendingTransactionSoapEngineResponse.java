package pl.tallatia.api.soap;

/**
 * Class represents the acceptPendingTransaction response from server; only the status is read.
 */
public class AcceptPendingTransactionSoapEngineResponse extends SoapEngineResponse {
}
