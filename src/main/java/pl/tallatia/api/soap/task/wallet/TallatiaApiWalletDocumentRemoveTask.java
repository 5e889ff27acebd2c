/*
 * Asks the server, through the shared SOAP engine and off the UI thread, to remove the wallet
 * document with the given id, then reports the result to a listener. The listener is told when the
 * task starts and ends. Unless the task was cancelled meanwhile, it also gets one callback chosen
 * from the response status.
 */
package pl.tallatia.api.soap.task.wallet;

import android.os.AsyncTask;

import pl.tallatia.api.soap.engine.TallatiaApiEngine;
import pl.tallatia.api.soap.listener.wallet.TallatiaApiWalletDocumentRemoveListener;
import pl.tallatia.api.soap.wallet.WalletDocumentRemoveSoapEngineResponse;

public class TallatiaApiWalletDocumentRemoveTask extends AsyncTask<Void, Void, WalletDocumentRemoveSoapEngineResponse> {

    private TallatiaApiWalletDocumentRemoveListener listener;
    /**
     * Identifier passed unchanged to the engine's documentRemove call.
     */
    private String id;
    private boolean isCanceled = false;


    public TallatiaApiWalletDocumentRemoveTask(TallatiaApiWalletDocumentRemoveListener listener, String id) {
        this.listener = listener;
        this.id = id;
    }


    /**
     * Cancelling does not stop the network call; it only suppresses the status callback in
     * onPostExecute.
     */
    public void cancelTask() {
        this.isCanceled = true;
    }

    @Override
    public void onPreExecute() {
        // This clears any earlier cancel, so cancelTask only counts once the task has started.
        this.isCanceled = false;
        this.listener.onTaskStart();
    }

    @Override
    protected WalletDocumentRemoveSoapEngineResponse doInBackground(Void... voids) {

        return TallatiaApiEngine.getSoapEngine().documentRemove(id);

    }

    @Override
    protected void onPostExecute(WalletDocumentRemoveSoapEngineResponse response) {
        // Fires before the cancel check, so start and end callbacks always come in pairs once
        // onPostExecute runs.
        listener.onTaskEnd();

        if (!isCanceled) {
            switch (response.getStatus()) {
                case 1:
                    listener.onStatusOk();
                    break;
                case 2:
                    listener.onStatusFailed();
                    break;
                case 3:
                    listener.onStatusNoDocumentFound();
                    break;
                case 5:
                    listener.onStatusSessionExpired();
                    break;
                // Statuses outside 1, 2, 3 and 5, for example 4 or 6, are reported as an
                // unexpected error.
                default:
                    listener.onUnexpectedError();
            }
        }
    }
}
