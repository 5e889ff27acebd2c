/*
 * Eleven no-argument callbacks for verifying 3-D Secure: eight result statuses, an
 * unexpected-error hook, and task start and end hooks.
 */
package pl.tallatia.api.soap.listener;

public interface SoapCardsVerify3DSListener {

	void onStatusOk();

	void onStatusCardNotFound();

	void onStatusWrongCvc();

	void onStatusWrongMpin();

	void onStatusPaymentNotFound();

	void onStatusVerifyFail();

	void onStatusPermissionDanied();

	void onStatusSessionExpired();

	void onUnexpectedError();

	void onTaskStart();

	void onTaskEnd();

}
