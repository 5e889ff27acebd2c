/*
 * Seven no-argument callbacks for cancelling a pending transaction, four of them result statuses.
 */
package pl.tallatia.api.soap.listener;

public interface SoapCancelPendingTransactionListener {
	
	void onStatusOk();

	void onStatusCannotCancelPayment();

	void onStatusError();

	void onStatusSessionExpired();

	void onUnexpectedError();

	void onTaskStart();

	void onTaskEnd();

}
