/*
 * Eight no-argument callbacks for editing a card, five of them result statuses, plus error and
 * task hooks.
 */
package pl.tallatia.api.soap.listener;

public interface SoapCardsEditListener {

	void onStatusOk();

	void onStatusInvalidCardNumber();

	void onStatusCardAlreadyExistsInDatabase();

	void onStatusSessionExpired();

	void onStatusCannotEditCard();

	void onUnexpectedError();

	void onTaskStart();

	void onTaskEnd();

}
