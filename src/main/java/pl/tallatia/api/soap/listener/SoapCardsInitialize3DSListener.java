/*
 * Callbacks for starting 3-D Secure on a card. Only onStatusOk carries data, a transaction id and
 * a redirect link.
 */
package pl.tallatia.api.soap.listener;

public interface SoapCardsInitialize3DSListener {

	void onStatusOk(int idTransaction, String redirectLink);

	void onStatusCardNotFound();

	void onStatusFail();

	void onStatusCardNotFromPoland();

	void onStatusPermissionDanied();

	void onStatusSessionExpired();

	void onUnexpectedError();

	void onTaskStart();

	void onTaskEnd();

}
