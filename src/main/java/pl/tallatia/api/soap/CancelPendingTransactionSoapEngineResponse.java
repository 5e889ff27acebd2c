package pl.tallatia.api.soap;

/**
 * Class represents the cancelPendingTransaction response from server; only the status is read.
 */
public class CancelPendingTransactionSoapEngineResponse extends SoapEngineResponse {
}
