/*
 * Declares eleven no-argument callbacks for accepting a pending transaction: eight result
 * statuses, an unexpected-error hook, and task start and end hooks.
 */
package pl.tallatia.api.soap.listener;

public interface SoapAcceptPendingTransactionListener {

	void onStatusOk();

	void onStatusUserDailyLimitReach();

	void onStatusNoPayment();

	void onStatusPaymentRefused();

	void onStatusCardNotAuthorized();

	void onStatusCardError();

	void onStatusCancelPaymentWWW();

	void onStatusSessionExpired();

	void onUnexpectedError();

	void onTaskStart();

	void onTaskEnd();

}
