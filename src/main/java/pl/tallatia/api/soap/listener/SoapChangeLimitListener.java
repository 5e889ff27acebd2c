/*
 * Six no-argument callbacks for changing a limit, three of them result statuses.
 */
package pl.tallatia.api.soap.listener;

public interface SoapChangeLimitListener {

	void onStatusOk();

	void onStatusCannotChangeLimit();

	void onStatusSessionExpired();

	void onUnexpectedError();

	void onTaskStart();

	void onTaskEnd();

}
