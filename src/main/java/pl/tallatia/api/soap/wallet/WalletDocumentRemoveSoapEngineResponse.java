/*
 * Status codes for removing a wallet document, where 3 means no document was found and 5 an
 * expired session.
 */
package pl.tallatia.api.soap.wallet;

import pl.tallatia.api.soap.SoapEngineResponse;

public class WalletDocumentRemoveSoapEngineResponse extends SoapEngineResponse
{
	public static final int STATUS_OK = 1;
	public static final int STATUS_FAILED = 2;
	public static final int STATUS_NO_DOCUMENT_FOUND = 3;
	public static final int STATUS_SESSION_EXPIRED = 5;
	
	public WalletDocumentRemoveSoapEngineResponse()
	{
		super();
	}
}
