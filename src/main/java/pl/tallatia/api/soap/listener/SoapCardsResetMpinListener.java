/*
 * Eight no-argument callbacks for resetting a card's MPIN, five of them result statuses.
 */
package pl.tallatia.api.soap.listener;

public interface SoapCardsResetMpinListener {

	void onStatusOk();

	void onStatusCardNotFound();

	void onStatusReject();

	void onStatusError();

	void onStatusSesionExpired();

	void onUnexpectedError();

	void onTaskStart();

	void onTaskEnd();

}
