package pl.tallatia.api.soap;

/**
 * Class represents provision response from server
 */
public class GetProvisionSoapEngineResponse extends SoapEngineResponse 
{	
	/**
	 * Provision retrieved successfully
	 */
	public static final int STATUS_OK = 1;
	
	/**
	 * Code 3 here means the card was not found. In other responses the same number carries other
	 * meanings.
	 */
	public static final int STATUS_CARD_NOT_FOUND = 3;
	/**
	 * Session token has expired
	 */
	public static final int STATUS_SESSION_EXPIRED = 5;
	
	/**
	 * Package-private so that code in this package can fill it. It stays 0 until that is done.
	 */
	int provision;
	/**
	 * Provision value
	 * 
	 */
	public int getProvision() {
		return provision;
	}
	
	/**
	 * Defaults to false until set by code in this package.
	 */
	boolean badCard;

	/**
	 * True if bad card, false otherwise
	 * 
	 */
	public boolean isBadCard() {
		return badCard;
	}

	
}
