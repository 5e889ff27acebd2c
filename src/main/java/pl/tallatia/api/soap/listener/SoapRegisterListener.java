/*
 * Twelve no-argument callbacks for registering: nine result statuses, an unexpected-error hook,
 * and task start and end hooks.
 */
package pl.tallatia.api.soap.listener;

public interface SoapRegisterListener {

	void onStatusOk();

	void onStatusEmailAlreadyInDb();

	void onStatusInvalidEmailFormat();

	void onStatusPlatformDenied();

	void onStatusCardAlreadyInDb();

	void onStatusInvalidCardNumber();

	void onStatusInvalidPartnerId();

	void onStatusPasswordToEasy();

	void onStatusRequiredFieldMissing();

	void onUnexpectedError();

	void onTaskStart();

	void onTaskEnd();

}
