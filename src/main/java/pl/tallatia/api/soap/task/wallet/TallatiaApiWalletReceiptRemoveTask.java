/*
 * Removes the wallet receipt with the given id through the shared SOAP engine in the background,
 * then reports the outcome to a listener. The listener sees onTaskStart before the call and
 * onTaskEnd after it. Unless the task was cancelled meanwhile, it then gets one status callback.
 */
package pl.tallatia.api.soap.task.wallet;

import android.os.AsyncTask;

import pl.tallatia.api.soap.engine.TallatiaApiEngine;
import pl.tallatia.api.soap.listener.wallet.TallatiaApiWalletReceiptRemoveListener;
import pl.tallatia.api.soap.wallet.WalletReceiptRemoveSoapEngineResponse;

public class TallatiaApiWalletReceiptRemoveTask extends AsyncTask<Void, Void, WalletReceiptRemoveSoapEngineResponse> {

    private TallatiaApiWalletReceiptRemoveListener listener;
    private String id;
    private boolean isCanceled = false;


    public TallatiaApiWalletReceiptRemoveTask(TallatiaApiWalletReceiptRemoveListener listener, String id) {
        this.listener = listener;
        this.id = id;
    }

    /**
     * The remove request is still sent even after this call; only the status report that follows
     * is skipped.
     */
    public void cancelTask() {
        this.isCanceled = true;
    }

    @Override
    public void onPreExecute() {
        // Clearing any earlier cancel means cancelTask only takes effect while the task is
        // running.
        this.isCanceled = false;
        this.listener.onTaskStart();
    }

    @Override
    protected WalletReceiptRemoveSoapEngineResponse doInBackground(Void... voids) {
        return TallatiaApiEngine.getSoapEngine().receiptRemove(id);
    }

    @Override
    protected void onPostExecute(WalletReceiptRemoveSoapEngineResponse response) {
        // Comes before the cancel test, so the listener is told that the task has finished even
        // when it was cancelled.
        listener.onTaskEnd();

        if (!isCanceled) {
            // The order of the cases does not matter; each ends in a break, so only one callback
            // runs.
            switch (response.getStatus()) {

                case 2:
                    listener.onStatusFailed();
                    break;
                case 1:
                    listener.onStatusOk();
                    break;
                case 5:
                    listener.onStatusSessionExpired();
                    break;
                case 3:
                    listener.onStatusNoReceiptFound();
                    break;
                // Statuses other than 1, 2, 3 and 5, for example 7, end here.
                default:
                    listener.onUnexpectedError();
                    break;
            }
        }
    }
}
