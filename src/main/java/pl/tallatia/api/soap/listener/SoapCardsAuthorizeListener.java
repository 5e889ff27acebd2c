/*
 * Eleven no-argument callbacks for authorizing a card: eight result statuses, an unexpected-error
 * hook, and task start and end hooks.
 */
package pl.tallatia.api.soap.listener;

public interface SoapCardsAuthorizeListener {

	void onStatusOk();

	void onStatusCardAlreadyAuthorized();

	void onStatusCardNotFound();

	void onStatusBadAuthorizationCode();

	void onStatusCardBlocked();

	void onStatusError();

	void onStatusNoFreezeMoney();

	void onStatusSessionExpired();

	void onUnexpectedError();

	void onTaskStart();

	void onTaskEnd();

}
