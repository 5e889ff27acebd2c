package pl.tallatia.api.soap;

/**
 * Class represents Buy response from server; the status values are those of
 * {@link PaySoapEngineResponse}.
 */
public class BuySoapEngineResponse extends PaySoapEngineResponse {
	/**
	 * -1 when the server sent none.
	 */
	int substatus = -1;
	/**
	 * Transaction id given by the server, "" when it sent none.
	 */
	String tallatiaTransactionId = "";

	/**
	 * Compare against -1 before treating the value as one the server actually sent.
	 */
	public int getSubstatus() {
		return substatus;
	}

	public String getTallatiaTransactionId() {
		return tallatiaTransactionId;
	}
}
