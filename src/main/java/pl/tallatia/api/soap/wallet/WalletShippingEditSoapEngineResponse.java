/*
 * Status codes for editing a shipping address, with 3 meaning the address was not found and 7 an
 * invalid partner.
 */
package pl.tallatia.api.soap.wallet;

import pl.tallatia.api.soap.SoapEngineResponse;

public class WalletShippingEditSoapEngineResponse extends SoapEngineResponse
{
	public static final int STATUS_OK = 1;
	public static final int STATUS_FAILED = 2;
	public static final int STATUS_ADDRESS_NOT_FOUND = 3;
	public static final int STATUS_SESSION_EXPIRED = 5;
	public static final int STATUS_INVALID_PARTNER = 7;
	
	public WalletShippingEditSoapEngineResponse()
	{
		super();
	}
}
