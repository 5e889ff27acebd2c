/*
 * Fetches the wallet's documents from the shared SOAP engine on a background thread and passes
 * them to a listener. The listener gets onTaskStart, then onTaskEnd once the call returns. Unless
 * cancelTask was called in between, it then gets one outcome callback.
 */
package pl.tallatia.api.soap.task.wallet;

import android.os.AsyncTask;

import pl.tallatia.api.soap.engine.TallatiaApiEngine;
import pl.tallatia.api.soap.listener.wallet.TallatiaApiWalletDocumentsListListener;
import pl.tallatia.api.soap.wallet.WalletDocumentsListSoapEngineResponse;

public class TallatiaApiWalletDocumentsListTask extends AsyncTask<Void, Void, WalletDocumentsListSoapEngineResponse> {

    private TallatiaApiWalletDocumentsListListener listener;
    private boolean isCanceled = false;


    public TallatiaApiWalletDocumentsListTask(TallatiaApiWalletDocumentsListListener listener) {
        this.listener = listener;
    }

    /**
     * Sets a flag that onPostExecute reads; the request itself is not interrupted.
     */
    public void cancelTask() {
        this.isCanceled = true;
    }

    @Override
    public void onPreExecute() {
        // Clears any cancel made before execution so that this run reports its result.
        this.isCanceled = false;
        this.listener.onTaskStart();
    }

    @Override
    protected WalletDocumentsListSoapEngineResponse doInBackground(Void... voids) {

        return TallatiaApiEngine.getSoapEngine().walletDocumentsList();

    }

    @Override
    protected void onPostExecute(WalletDocumentsListSoapEngineResponse response) {
        // Ends the listener's loading state before the cancel check, so a cancelled run still gets
        // this call.
        listener.onTaskEnd();

        if (!isCanceled) {
            switch (response.getStatus()) {
                case 1:
                    // Only a status of 1 hands the documents from the response on to the listener.
                    listener.onStatusOk(response.getAllDocuments());
                    break;
                case 2:
                    listener.onStatusFailed();
                    break;
                case 5:
                    listener.onStatusSessionExpired();
                    break;
                // Covers every status except 1, 2 and 5.
                default:
                    listener.onUnexpectedError();
            }
        }
    }
}
