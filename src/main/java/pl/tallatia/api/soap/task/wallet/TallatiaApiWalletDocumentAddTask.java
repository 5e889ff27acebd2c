/*
 * Sends a Document to the server through the shared SOAP engine on a background thread and reports
 * the result to a listener. The listener gets onTaskStart on the UI thread before the request and
 * onTaskEnd after it. Unless cancelTask was called while the request ran, it then gets one status
 * callback chosen by the numeric status in the response.
 */
package pl.tallatia.api.soap.task.wallet;

import android.os.AsyncTask;

import pl.tallatia.api.soap.engine.TallatiaApiEngine;
import pl.tallatia.api.soap.listener.wallet.TallatiaApiWalletDocumentAddListener;
import pl.tallatia.api.soap.wallet.Document;
import pl.tallatia.api.soap.wallet.WalletDocumentAddSoapEngineResponse;

public class TallatiaApiWalletDocumentAddTask extends AsyncTask<Void, Void, WalletDocumentAddSoapEngineResponse> {

    /**
     * Receives every callback from this task, all on the UI thread.
     */
    private TallatiaApiWalletDocumentAddListener listener;
    private final Document mDocument;
    private boolean isCanceled = false;


    public TallatiaApiWalletDocumentAddTask(TallatiaApiWalletDocumentAddListener listener, Document document) {
        this.listener = listener;
        this.mDocument = document;
    }

    /**
     * Only raises a flag: the request still runs to the end and onTaskEnd still fires, but the
     * status callback is skipped.
     */
    public void cancelTask() {
        this.isCanceled = true;
    }

    @Override
    public void onPreExecute() {
        // Resetting the flag here means a cancelTask call made before execute does not carry over
        // into this run.
        this.isCanceled = false;
        this.listener.onTaskStart();
    }

    @Override
    protected WalletDocumentAddSoapEngineResponse doInBackground(Void... voids) {

        return TallatiaApiEngine.getSoapEngine().walletDocumentAdd(mDocument);

    }

    @Override
    protected void onPostExecute(WalletDocumentAddSoapEngineResponse response) {
        // Runs before the cancel check, so the listener can close its progress state even when the
        // run was cancelled.
        listener.onTaskEnd();


        if (!isCanceled) {
            switch (response.getStatus()) {
                case 2:
                    listener.onStatusFailed();
                    break;
                case 1:
                    listener.onStatusOk();
                    break;
                case 6:
                    listener.onStatusBadDocumentType();
                    break;
                case 5:
                    listener.onStatusSessionExpired();
                    break;
                case 3:
                    listener.onStatusBadImageType();
                    break;
                // Any status other than 1, 2, 3, 5 or 6 lands here; for example, a status of 4 is
                // reported as an unexpected error.
                default:
                    listener.onUnexpectedError();
            }
        }
    }
}
