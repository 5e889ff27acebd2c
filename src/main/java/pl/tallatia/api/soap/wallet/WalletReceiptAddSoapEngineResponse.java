/*
 * Status codes for adding a receipt, covering image type, amount format, date and name checks.
 * Here 7 is an invalid partner and 8 an invalid date, unlike the document-add codes.
 */
package pl.tallatia.api.soap.wallet;

import pl.tallatia.api.soap.SoapEngineResponse;

public class WalletReceiptAddSoapEngineResponse extends SoapEngineResponse
{
	public static final int STATUS_OK = 1;
	public static final int STATUS_FAILED = 2;
	public static final int STATUS_BAD_IMAGE_TYPE = 3;
	public static final int STATUS_BAD_AMOUNT_FORMAT = 4;
	public static final int STATUS_SESSION_EXPIRED = 5;
	public static final int STATUS_INVALID_PARTNER = 7;
	public static final int STATUS_INVALID_DATE = 8;
	public static final int STATUS_INVALID_NAME = 9;
	
	public WalletReceiptAddSoapEngineResponse()
	{
		super();
	}
}
