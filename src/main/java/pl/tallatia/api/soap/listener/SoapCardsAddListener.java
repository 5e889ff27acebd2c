/*
 * Callbacks for adding a card. Only onStatusOk takes a value, the card-number string, and the
 * other eight take none.
 */
package pl.tallatia.api.soap.listener;

public interface SoapCardsAddListener {

	void onStatusOk(String numerKarty);

	void onStatusInvalidCardNumber();

	void onStatusCardAlreadyExistsInDatabase();

	void onStatusUserAlreadyHaveTwoCards();

	void onStatusCardNotFromPoland();

	void onStatusSessionExpired();

	void onUnexpectedError();

	void onTaskStart();

	void onTaskEnd();

}
