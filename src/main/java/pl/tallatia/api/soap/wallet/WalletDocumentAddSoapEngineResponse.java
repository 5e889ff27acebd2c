/*
 * Status codes for adding a wallet document. Here 3 means a bad format, while other wallet
 * responses give 3 other meanings, so read a code together with its response class.
 */
package pl.tallatia.api.soap.wallet;

import pl.tallatia.api.soap.SoapEngineResponse;

public class WalletDocumentAddSoapEngineResponse extends SoapEngineResponse
{
	public static final int STATUS_OK = 1;
	public static final int STATUS_FAILED = 2;
	public static final int STATUS_BAD_FORMAT = 3;
	public static final int STATUS_SESSION_EXPIRED = 5;
	public static final int STATUS_BAD_DOCUMENT_TYPE = 6;
	public static final int STATUS_PARTNER = 7;
	public static final int STATUS_NAME = 8;
	
	public WalletDocumentAddSoapEngineResponse()
	{
		super();
	}
}
