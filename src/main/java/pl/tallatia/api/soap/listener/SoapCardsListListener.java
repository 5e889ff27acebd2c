/*
 * Callbacks for listing cards. onStatusOk is the only one carrying data, an ArrayList of Card.
 */
package pl.tallatia.api.soap.listener;

import java.util.ArrayList;

import pl.tallatia.api.soap.Card;

public interface SoapCardsListListener {

	void onStatusOk(ArrayList<Card> cards);

	void onStatusListEmpty();

	void onStatusSessionExpired();

	void onUnexpectedError();

	void onTaskStart();

	void onTaskEnd();

}
