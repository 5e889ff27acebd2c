/*
 * Sends a Receipt to the server through the shared SOAP engine off the UI thread, then maps the
 * server's status code to a listener callback. The listener is notified on the UI thread when the
 * task begins and ends. If cancelTask was not called during the request, it also receives one
 * status callback. This task maps more distinct statuses than the other wallet tasks, each to its
 * own callback.
 */
package pl.tallatia.api.soap.task.wallet;

import android.os.AsyncTask;

import pl.tallatia.api.soap.engine.TallatiaApiEngine;
import pl.tallatia.api.soap.listener.wallet.TallatiaApiWalletReceiptAddListener;
import pl.tallatia.api.soap.wallet.Receipt;
import pl.tallatia.api.soap.wallet.WalletReceiptAddSoapEngineResponse;

public class TallatiaApiWalletReceiptAddTask extends AsyncTask<Void, Void, WalletReceiptAddSoapEngineResponse> {

    private TallatiaApiWalletReceiptAddListener listener;
    private final Receipt receipt;
    private boolean isCanceled = false;


    public TallatiaApiWalletReceiptAddTask(TallatiaApiWalletReceiptAddListener listener, Receipt receipt) {
        this.listener = listener;
        this.receipt = receipt;
    }

    /**
     * This does not abort the request; it only stops the status callback from being delivered
     * after the request returns.
     */
    public void cancelTask() {
        this.isCanceled = true;
    }

    @Override
    public void onPreExecute() {
        // Clearing the flag here means a cancelTask call made before execute is forgotten.
        this.isCanceled = false;
        this.listener.onTaskStart();
    }

    @Override
    protected WalletReceiptAddSoapEngineResponse doInBackground(Void... voids) {

        // Runs on the worker thread, and its return value becomes the argument of onPostExecute.
        return TallatiaApiEngine.getSoapEngine().walletReceiptAdd(receipt);

    }

    @Override
    protected void onPostExecute(WalletReceiptAddSoapEngineResponse response) {
        // Called ahead of the cancel check, so the listener can end its progress state even for a
        // cancelled task.
        listener.onTaskEnd();


        if (!isCanceled) {
            // Statuses 1 to 5 and 7 to 9 each have their own callback; status 6 has none of its
            // own.
            switch (response.getStatus()) {
                case 2:
                    listener.onStatusFailed();
                    break;
                case 1:
                    listener.onStatusOk();
                    break;
                case 3:
                    listener.onStatusBadImageType();
                    break;
                case 4:
                    listener.onStatusBadAmountFormat();
                    break;
                case 5:
                    listener.onStatusSessionExpired();
                    break;
                case 8:
                    listener.onStatusInvalidDate();
                    break;
                case 9:
                    listener.onStatusInvalidName();
                    break;
                case 7:
                    listener.onStatusInvalidPartner();
                    break;
                // Reached for status 6 and for any value outside 1 to 9.
                default:
                    listener.onUnexpectedError();
            }
        }
    }
}
