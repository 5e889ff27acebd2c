/*
 * Callback contract with start and end hooks and one no-argument method per outcome, including
 * separate rejections for amount format, date, name, image type and partner.
 */
package pl.tallatia.api.soap.listener.wallet;

public interface TallatiaApiWalletReceiptAddListener {
	
	public void onTaskStart();
	public void onTaskEnd();
	
	public void onStatusOk();
	public void onUnexpectedError();
	public void onStatusSessionExpired();
	public void onStatusFailed();
	public void onStatusBadAmountFormat();
	public void onStatusInvalidDate();
	public void onStatusInvalidName();
	public void onStatusBadImageType();
	public void onStatusInvalidPartner();

}
