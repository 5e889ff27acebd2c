/*
 * Card-list response type that adds nothing to its base response.
 */
package pl.tallatia.api.soap.wallet;

import pl.tallatia.api.soap.SoapEngineResponse;

public class WalletCardListSoapEngineResponse extends SoapEngineResponse
{	
	public WalletCardListSoapEngineResponse()
	{
		super();
	}
}
