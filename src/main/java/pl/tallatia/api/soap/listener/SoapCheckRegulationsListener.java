/*
 * Five no-argument callbacks for a regulations check, two of them result statuses.
 */
package pl.tallatia.api.soap.listener;

public interface SoapCheckRegulationsListener {
	
	void onStatusOk();

	void onStatusUserNotExists();

	void onUnexpectedError();

	void onTaskStart();

	void onTaskEnd();

}
