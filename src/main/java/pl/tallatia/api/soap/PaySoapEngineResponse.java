package pl.tallatia.api.soap;

/**
 * Class represents PaySoap response from server
 */
public class PaySoapEngineResponse extends SoapEngineResponse {
	/**
	 * Transaction completed
	 */
	public static final int STATUS_OK = 1;

	/**
	 * Transaction rejected
	 */
	public static final int STATUS_TRANSACTION_REJECTED = 2;

	/**
	 * There was an issue with your card.
	 */
	public static final int STATUS_CARD_ERROR = 3;

	/**
	 * Incorrect verification data
	 */
	public static final int STATUS_WRONG_VERIFICATION_DATA = 4;

	/**
	 * Session token has expired
	 */
	public static final int STATUS_SESSION_EXPIRED = 5;

	/**
	 * The selected card has not been assigned to any service plan or is not
	 * authorized.
	 */
	public static final int STATUS_CARD_NOT_AUTHORIZED = 6;

	/**
	 * Server-related problem during payment processing.
	 */
	public static final int STATUS_SERVER_ERROR = 7;

	/**
	 * Package-private, and stays 0 until code in this package sets it.
	 */
	int tallaTiaId;

	/**
	 * Transaction Id
	 */
	public int getTallatiaId() {
		return tallaTiaId;
	}

}
