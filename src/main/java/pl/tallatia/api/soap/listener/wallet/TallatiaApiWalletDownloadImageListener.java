/*
 * Callback contract that hands over an Android Drawable on success; it declares no
 * unexpected-error method, only session-expired and failed.
 */
package pl.tallatia.api.soap.listener.wallet;

import android.graphics.drawable.Drawable;

public interface TallatiaApiWalletDownloadImageListener {
	
	public void onTaskStart();
	public void onTaskEnd();
	
	public void onStatusOk(Drawable drawable);
	public void onStatusSessionExpired();
	public void onStatusFailed();

}
