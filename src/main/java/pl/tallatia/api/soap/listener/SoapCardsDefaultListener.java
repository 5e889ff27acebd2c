/*
 * Six no-argument callbacks for setting a card as default, three of them result statuses.
 */
package pl.tallatia.api.soap.listener;

public interface SoapCardsDefaultListener {

	void onStatusOk();

	void onStatusCannotSetAsDefault();

	void onStatusSessionExpired();

	void onUnexpectedError();

	void onTaskStart();

	void onTaskEnd();

}
