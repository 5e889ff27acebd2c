/*
 * Callback contract whose success method receives a list of image id strings; bad image, session
 * expiry and unexpected error carry nothing.
 */
package pl.tallatia.api.soap.listener.wallet;

import java.util.ArrayList;

public interface TallatiaApiWalletSendDocumentPhotosListener {
	
	public void onTaskStart();
	public void onTaskEnd();
	
	public void onStatusOk(ArrayList<String> documentImagesIds);
	public void onUnexpectedError();
	public void onStatusBadImage();
	public void onStatusSessionExpired();

}
