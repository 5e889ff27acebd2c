package pl.tallatia.api.soap;

/**
 * Class represents Check response from server.
 */
public class CheckSoapEngineResponse extends SoapEngineResponse {
	/**
	 * On the test environment the SMS code read from the raw response, else null.
	 */
	String smsTokenForTestEnv;

	/**
	 * Callers must handle null, since outside the test environment nothing sets it.
	 */
	public String getSmsTokenForTestEnv() {
		return smsTokenForTestEnv;
	}
}
