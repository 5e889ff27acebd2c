package pl.tallatia.api.soap;

/**
 * Class represents BillByIBAN response from server.
 */
public class BillByIbanSoapEngineResponse extends SoapEngineResponse {
	/**
	 * Package-private with no getter, so only classes in this package can read it.
	 */
	int ctn;
}
