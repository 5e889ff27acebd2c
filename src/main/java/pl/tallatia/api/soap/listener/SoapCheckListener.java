/*
 * Eight no-argument callbacks for a user check. There is no onStatusOk; separate statuses
 * distinguish existing and missing users.
 */
package pl.tallatia.api.soap.listener;

public interface SoapCheckListener {
	
	void onStatusUserNotExists();

	void onStatusUserExists();

	void onStatusAppDeprecated();

	void onStatusInvalidPartnerId();

	void onStatusPlatformDenied();

	void onUnexpectedError();

	void onTaskStart();

	void onTaskEnd();

}
