/*
 * Receipts-list response with status codes and a result list. The constructor creates the list
 * empty, and the getter returns that same object, so callers fill it in place.
 */
package pl.tallatia.api.soap.wallet;

import java.util.ArrayList;

import pl.tallatia.api.soap.SoapEngineResponse;

public class WalletReceiptsListSoapEngineResponse extends SoapEngineResponse
{
	public static final int STATUS_OK = 1;
	public static final int STATUS_FAILED = 2;
	public static final int STATUS_SESSION_EXPIRED = 5;
	public static final int STATUS_INVALID_PARTNER = 7;
	public ArrayList<Receipt> allReceipts;
	
	public WalletReceiptsListSoapEngineResponse()
	{
		super();
		
		allReceipts = new ArrayList<Receipt>();
	}
	
	public ArrayList<Receipt> getAllReceipts()
	{
		return allReceipts;
	}
}
