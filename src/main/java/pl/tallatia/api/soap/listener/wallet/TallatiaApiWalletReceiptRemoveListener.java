/*
 * Callback contract with start and end hooks and no-argument outcomes for success, unexpected
 * error, session expiry, no receipt found and failure.
 */
package pl.tallatia.api.soap.listener.wallet;

public interface TallatiaApiWalletReceiptRemoveListener {
	
	public void onTaskStart();
	public void onTaskEnd();
	
	public void onStatusOk();
	public void onUnexpectedError();
	public void onStatusSessionExpired();
	public void onStatusNoReceiptFound();
	public void onStatusFailed();

}
