/*
 * Callback contract with start and end hooks and no-argument outcomes for success, unexpected
 * error, bad image, session expiry, not-your-card and a blocked card.
 */
package pl.tallatia.api.soap.listener.wallet;

public interface TallatiaApiWalletSendCardPhotosListener {
	
	public void onTaskStart();
	public void onTaskEnd();
	
	public void onStatusOk();
	public void onUnexpectedError();
	public void onStatusBadImage();
	public void onStatusSessionExpired();
	public void onStatusNotYourCard();
	public void onStatusCardBlocked();

}
