package pl.tallatia.api.soap;

/**
 * Class represents CardAdd response from server.
 */
public class CardsAddSoapEngineResponse extends SoapEngineResponse {
	/**
	 * Id of the added card, null unless the status is 1.
	 */
	String cardId;

	/**
	 * Check the status before using this id, since it is unset when the add fails.
	 */
	public String getCardId() {
		return cardId;
	}
}
