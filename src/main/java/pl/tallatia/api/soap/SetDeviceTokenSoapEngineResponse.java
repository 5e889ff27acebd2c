package pl.tallatia.api.soap;

/**
 * Class represents SetDeviceToken response from server.
 */
public class SetDeviceTokenSoapEngineResponse extends SoapEngineResponse
{
	/**
	 * Code 2 here means the operation failed, and code 5 means the session expired.
	 */
	public static final int STATUS_SESSION_EXPIRED = 5;
	public static final int STATUS_OPERATION_FAILED = 2;
	public static final int STATUS_OK = 1;

}
