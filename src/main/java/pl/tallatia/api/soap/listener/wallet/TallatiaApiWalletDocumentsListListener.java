/*
 * Callback contract whose success method receives the list of Document objects; session expiry,
 * failure and unexpected errors carry no data.
 */
package pl.tallatia.api.soap.listener.wallet;

import java.util.ArrayList;

import pl.tallatia.api.soap.wallet.Document;

public interface TallatiaApiWalletDocumentsListListener {
	
	public void onTaskStart();
	public void onTaskEnd();
	
	public void onStatusOk(ArrayList<Document> documentsList);
	public void onUnexpectedError();
	public void onStatusSessionExpired();
	public void onStatusFailed();

}
