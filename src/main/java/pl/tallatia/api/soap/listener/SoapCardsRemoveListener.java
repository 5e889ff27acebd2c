/*
 * Six no-argument callbacks for removing a card, two of them result statuses.
 */
package pl.tallatia.api.soap.listener;

public interface SoapCardsRemoveListener {

	void onStatusOk();

	void onStatusCannotDeleteCard();

	void onStatusSessionExpired();

	void onUnexpectedError();

	void onTaskStart();

	void onTaskEnd();

}
