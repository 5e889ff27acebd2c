/*
 * Eleven no-argument callbacks for logging in: eight result statuses, an unexpected-error hook,
 * and task start and end hooks.
 */
package pl.tallatia.api.soap.listener;

public interface SoapLoginListener {

	void onStatusOk();

	void onStatusNoUserWithSuchPhone();

	void onStatusAccountSuspended();

	void onStatusPlatformDenied();

	void onStatusMobileAccesDisabled();

	void onStatusInvalidPartnerId();

	void onStatusAppDeprecated();

	void onStatusInvalidCode();

	void onUnexpectedError();

	void onTaskStart();

	void onTaskEnd();

}
