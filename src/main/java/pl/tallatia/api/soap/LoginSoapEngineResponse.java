package pl.tallatia.api.soap;

/**
 * Class represents LoginSoap response from server.
 */
public class LoginSoapEngineResponse extends SoapEngineResponse {
	/**
	 * A new token is generated.
	 */
	public static final int STATUS_OK = 1;
	/**
	 *  User entered an invalid code.
	 */
	public static final byte STATUS_INVALID_CODE = 2;
	/**
	 * Account has been suspended due to too many login attempts.
	 */
	public static final byte STATUS_ACCOUNT_SUSPENDED = 3;
	/**
	 * BPH account with provided phone number does not exist
	 */
	public static final byte STATUS_NO_USER_WITH_SUCH_PHONE = 4;
	/**
	 * User has mobile access disabled.
	 */
	public static final byte STATUS_MOBILE_ACCESS_DISABLED = 5;
	/**
	 * Supplied partner ID is invalid.
	 */
	public static final byte STATUS_INVALID_PARTNER_ID = 6;
	/**
	 * User's mobile platform unsupported. Reserved for future use.
	 */
	public static final byte STATUS_PLATFORM_DENIED = 7;
	/**
	 * Deprecated mobile application version detected.
	 */
	public static final byte STATUS_APP_DEPRECATED = 9;
	
	/**
	 * Package-private and null until filled, for example when the status is not STATUS_OK.
	 */
	String token;
	
	/**
	 * Session token.
	 * @return session token
	 */
	public String getToken() {
		return token;
	}
	
}
