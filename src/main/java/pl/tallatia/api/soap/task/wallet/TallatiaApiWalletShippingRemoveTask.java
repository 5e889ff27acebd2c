/*
 * Removes the shipping address with the given id through the shared SOAP engine in the background
 * and reports the result to a listener. The listener sees onTaskStart before the call and
 * onTaskEnd after it. Unless the task was cancelled meanwhile, one status callback follows.
 */
package pl.tallatia.api.soap.task.wallet;

import android.os.AsyncTask;

import pl.tallatia.api.soap.engine.TallatiaApiEngine;
import pl.tallatia.api.soap.listener.wallet.TallatiaApiWalletShippingRemoveListener;
import pl.tallatia.api.soap.wallet.WalletShippingRemoveSoapEngineResponse;

public class TallatiaApiWalletShippingRemoveTask extends AsyncTask<Void, Void, WalletShippingRemoveSoapEngineResponse> {

    private TallatiaApiWalletShippingRemoveListener listener;
    /**
     * Identifier sent unchanged to the engine's shippingRemove call.
     */
    private final String id;
    private boolean isCanceled = false;


    public TallatiaApiWalletShippingRemoveTask(TallatiaApiWalletShippingRemoveListener listener, String id) {
        this.listener = listener;
        this.id = id;
    }

    /**
     * The removal request still goes out; only the status callback that follows it is skipped.
     */
    public void cancelTask() {
        this.isCanceled = true;
    }

    @Override
    public void onPreExecute() {
        // Clearing the flag means a cancelTask call made before execute does not affect this run.
        this.isCanceled = false;
        this.listener.onTaskStart();
    }

    @Override
    protected WalletShippingRemoveSoapEngineResponse doInBackground(Void... voids) {

        return TallatiaApiEngine.getSoapEngine().shippingRemove(id);

    }

    @Override
    protected void onPostExecute(WalletShippingRemoveSoapEngineResponse response) {
        // Called before the cancel check, so the listener is told the task finished even when the
        // status is ignored.
        listener.onTaskEnd();

        if (!isCanceled) {
            // The order of the cases has no effect, because each one breaks.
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
                case 7:
                    listener.onStatusInvalidPartner();
                    break;
                default:
                    // Covers any status other than 1, 2, 5 or 7, for example 3.
                    listener.onUnexpectedError();
                    break;
            }
        }
    }
}
