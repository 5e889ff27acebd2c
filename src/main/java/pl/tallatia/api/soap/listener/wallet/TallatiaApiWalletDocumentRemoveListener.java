/*
 * Callback contract with start and end hooks and one no-argument method per outcome, including the
 * case where no document is found.
 */
package pl.tallatia.api.soap.listener.wallet;

public interface TallatiaApiWalletDocumentRemoveListener {
	
	public void onTaskStart();
	public void onTaskEnd();
	
	public void onStatusOk();
	public void onUnexpectedError();
	public void onStatusSessionExpired();
	public void onStatusFailed();
	public void onStatusNoDocumentFound();

}
