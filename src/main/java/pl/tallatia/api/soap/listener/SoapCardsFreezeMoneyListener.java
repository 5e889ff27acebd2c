/*
 * Ten no-argument callbacks for freezing money on a card, seven of them result statuses.
 */
package pl.tallatia.api.soap.listener;

public interface SoapCardsFreezeMoneyListener {

	void onStatusOk();

	void onStatusSesionExpired();

	void onStatusInvalidCard();

	void onStatusCardAlreadyFreezed();

	void onStatusCardBlocked();

	void onStatusReject();

	void onStatusError();

	void onUnexpectedError();

	void onTaskStart();

	void onTaskEnd();

}
