/*
 * Loads the wallet's receipts from the shared SOAP engine off the UI thread and hands them to a
 * listener. The listener is notified on start and on end. Unless cancelTask was called while the
 * request was running, it then gets exactly one callback chosen by the response status.
 */
package pl.tallatia.api.soap.task.wallet;

import android.os.AsyncTask;

import pl.tallatia.api.soap.engine.TallatiaApiEngine;
import pl.tallatia.api.soap.listener.wallet.TallatiaApiWalletReceiptsListListener;
import pl.tallatia.api.soap.wallet.WalletReceiptsListSoapEngineResponse;

public class TallatiaApiWalletReceiptsListTask extends AsyncTask<Void, Void, WalletReceiptsListSoapEngineResponse> {

    private TallatiaApiWalletReceiptsListListener listener;
    private boolean isCanceled = false;


    public TallatiaApiWalletReceiptsListTask(TallatiaApiWalletReceiptsListListener listener) {
        this.listener = listener;
    }

    /**
     * Suppresses the result callback only; the receipt list is still fetched.
     */
    public void cancelTask() {
        this.isCanceled = true;
    }

    @Override
    public void onPreExecute() {
        // A cancel made before execute is undone here, so the run reports its result normally.
        this.isCanceled = false;
        this.listener.onTaskStart();
    }

    @Override
    protected WalletReceiptsListSoapEngineResponse doInBackground(Void... voids) {

        return TallatiaApiEngine.getSoapEngine().walletReceiptsList();

    }

    @Override
    protected void onPostExecute(WalletReceiptsListSoapEngineResponse response) {
        // Runs whether or not the task was cancelled, so the listener can always end its loading
        // state once onPostExecute runs.
        listener.onTaskEnd();

        if (!isCanceled) {
            switch (response.getStatus()) {
                case 1:
                    // The receipts are passed on only when the status is 1.
                    listener.onStatusOk(response.getAllReceipts());
                    break;
                case 2:
                    listener.onStatusFailed();
                    break;
                case 5:
                    listener.onStatusSessionExpired();
                    break;
                case 7:
                    listener.onStatusInvalidPartner();
                    break;
                // Covers all statuses other than 1, 2, 5 and 7.
                default:
                    listener.onUnexpectedError();
                    break;
            }
        }
    }
}
