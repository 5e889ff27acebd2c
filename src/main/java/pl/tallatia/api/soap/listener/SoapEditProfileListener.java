/*
 * Ten no-argument callbacks for editing a profile: seven result statuses, an unexpected-error
 * hook, and task start and end hooks.
 */
package pl.tallatia.api.soap.listener;

public interface SoapEditProfileListener {

	void onStatusOk();

	void onStatusEmailAlreadyInDb();

	void onStatusInvalidEmailFormat();

	void onStatusNoDataToEdit();

	void onStatusPhoneAlreadyInDb();

	void onStatusInvalidPhoneFormat();

	void onStatusSessionExpired();

	void onUnexpectedError();

	void onTaskStart();

	void onTaskEnd();

}
