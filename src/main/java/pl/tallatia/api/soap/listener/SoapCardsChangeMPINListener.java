/*
 * Eleven no-argument callbacks for changing a card's MPIN: eight result statuses, an
 * unexpected-error hook, and task start and end hooks.
 */
package pl.tallatia.api.soap.listener;

public interface SoapCardsChangeMPINListener {

	void onStatusOk();

	void onStatusSessionExpired();

	void onStatusInvalidNewMpin();

	void onStatusWrongOldMpin();

	void onStatusCardBlockedToManyAttempts();

	void onStatusCardNotFound();

	void onStatusCardNotVerified();

	void onStatusPermissionDanied();

	void onUnexpectedError();

	void onTaskStart();

	void onTaskEnd();

}
