package pl.tallatia.api.soap;

/**
 * Class represents RegisterSoap response from server
 */
public class RegisterSoapEngineResponse extends SoapEngineResponse {
	/**
	 * Registration succeeded
	 */
	public static final int STATUS_OK = 1;
	/**
	 * The account with e-mail address specified during profile creation already
	 * exists
	 */
	public static final byte STATUS_EMAIL_ALREADY_IN_DB = 2;
	/**
	 * E-mail malformed
	 */
	public static final byte STATUS_INVALID_EMAIL_FORMAT = 3;
	/**
	 * BPH card number sent is already assigned to an active account
	 */
	public static final byte STATUS_CARD_ALREADY_IN_DB = 4;
	/**
	 * Invalid BPH card number
	 */
	public static final byte STATUS_INVALID_CARD_NUMBER = 5;
	/**
	 * Supplied partner ID is invalid
	 */
	public static final byte STATUS_INVALID_PARTNER_ID = 6;
	
	/**
	 * User's mobile platform unsupported(Reserved for future use)
	 */
	public static final byte STATUS_PLATFORM_DENIED = 7;
	/**
	 * Required field missing
	 */
	public static final byte STATUS_REQUIRED_FIELD_MISSING = 8;
	/**
	 * Password too weak (missing lowercase and/or capitals, too few or too many
	 * characters)
	 */
	public static final byte STATUS_PASSWORD_TO_EASY = 9;
}
