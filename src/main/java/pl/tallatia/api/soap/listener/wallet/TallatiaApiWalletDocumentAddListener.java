/*
 * Callback contract bracketed by onTaskStart and onTaskEnd, with one no-argument method per
 * outcome, including rejected image and document types.
 */
package pl.tallatia.api.soap.listener.wallet;

public interface TallatiaApiWalletDocumentAddListener {
	
	public void onTaskStart();
	public void onTaskEnd();
	
	public void onStatusOk();
	public void onUnexpectedError();
	public void onStatusSessionExpired();
	public void onStatusFailed();
	public void onStatusBadImageType();
	public void onStatusBadDocumentType();

}
