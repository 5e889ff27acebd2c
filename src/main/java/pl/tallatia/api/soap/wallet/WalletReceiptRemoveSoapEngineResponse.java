/*
 * Status codes for removing a receipt, where 3 means no receipt was found and 5 an expired
 * session.
 */
package pl.tallatia.api.soap.wallet;

import pl.tallatia.api.soap.SoapEngineResponse;

public class WalletReceiptRemoveSoapEngineResponse extends SoapEngineResponse
{
	public static final int STATUS_OK = 1;
	public static final int STATUS_FAILED = 2;
	public static final int STATUS_NO_RECEIPT_FOUND = 3;
	public static final int STATUS_SESSION_EXPIRED = 5;
	
	public WalletReceiptRemoveSoapEngineResponse()
	{
		super();
	}
}
