/*
 * Callback contract whose success method receives a list of receipt image id strings; bad image,
 * session expiry and unexpected error carry nothing.
 */
package pl.tallatia.api.soap.listener.wallet;

import java.util.ArrayList;

public interface TallatiaApiWalletSendReceiptPhotosListener {
	
	public void onTaskStart();
	public void onTaskEnd();
	
	public void onStatusOk(ArrayList<String> receiptImagesIds);
	public void onUnexpectedError();
	public void onStatusBadImage();
	public void onStatusSessionExpired();

}
