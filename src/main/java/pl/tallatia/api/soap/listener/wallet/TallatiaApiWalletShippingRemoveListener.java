/*
 * Callback contract with start and end hooks and no-argument outcomes for success, unexpected
 * error, session expiry, failure, invalid partner and address not found.
 */
package pl.tallatia.api.soap.listener.wallet;

public interface TallatiaApiWalletShippingRemoveListener {
	
	public void onTaskStart();
	public void onTaskEnd();
	
	public void onStatusOk();
	public void onUnexpectedError();
	public void onStatusSessionExpired();
	public void onStatusFailed();
	public void onStatusInvalidPartner();
	public void onStatusAddressNotFound();

}
