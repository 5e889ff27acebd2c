/*
 * Callback contract whose success method receives the list of Receipt objects; the other outcomes,
 * including an invalid partner, carry no data.
 */
package pl.tallatia.api.soap.listener.wallet;

import java.util.ArrayList;

import pl.tallatia.api.soap.wallet.Receipt;

public interface TallatiaApiWalletReceiptsListListener {
	
	public void onTaskStart();
	public void onTaskEnd();
	
	public void onStatusOk(ArrayList<Receipt> receiptList);
	public void onUnexpectedError();
	public void onStatusSessionExpired();
	public void onStatusFailed();
	public void onStatusInvalidPartner();

}
