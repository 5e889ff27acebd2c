package pl.tallatia.api.soap;

/**
 * Class represents Initialize3DS response from server.
 */
public class CardsInitialize3DSSoapEngineResponse extends SoapEngineResponse {
	/**
	 * 0 when the server sent no payment id, as for any unset int.
	 */
	int paymentId;
	/**
	 * The 3-D Secure page to show, or null when the card is verified with the mPIN only.
	 */
	String pageContent;

	public int getPaymentId() {
		return paymentId;
	}

	public String getPageContent() {
		return pageContent;
	}
}
