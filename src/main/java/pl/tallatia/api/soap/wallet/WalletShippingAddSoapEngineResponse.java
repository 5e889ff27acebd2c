/*
 * Status codes for adding a shipping address; unlike edit and remove, it defines no code 3.
 */
package pl.tallatia.api.soap.wallet;

import pl.tallatia.api.soap.SoapEngineResponse;

public class WalletShippingAddSoapEngineResponse extends SoapEngineResponse
{
	public static final int STATUS_OK = 1;
	public static final int STATUS_FAILED = 2;
	public static final int STATUS_SESSION_EXPIRED = 5;
	public static final int STATUS_INVALID_PARTNER = 7;
	
	public WalletShippingAddSoapEngineResponse()
	{
		super();
	}
}
