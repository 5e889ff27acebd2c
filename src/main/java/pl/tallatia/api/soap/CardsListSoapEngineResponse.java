package pl.tallatia.api.soap;

import java.util.ArrayList;

/**
 * Class represents CardsList response from server.
 */
public class CardsListSoapEngineResponse extends SoapEngineResponse {
	/**
	 * The user's cards, the default card first; empty unless the status is 1.
	 */
	ArrayList<Card> alCards = new ArrayList<Card>();

	/**
	 * Returns the list itself, not a copy, so changes made by callers stay in this response.
	 */
	public ArrayList<Card> getCards() {
		return alCards;
	}
}
