/*
 * Sends an edited shipping Address to the server through the shared SOAP engine on a background
 * thread, then reports the status to a listener. Start and end notices are always paired. Between
 * them the request runs, and afterwards one status callback follows unless cancelTask was called
 * during the request.
 */
package pl.tallatia.api.soap.task.wallet;

import android.os.AsyncTask;

import pl.tallatia.api.soap.Address;
import pl.tallatia.api.soap.engine.TallatiaApiEngine;
import pl.tallatia.api.soap.listener.wallet.TallatiaApiWalletShippingEditListener;
import pl.tallatia.api.soap.wallet.WalletShippingEditSoapEngineResponse;

public class TallatiaApiWalletShippingEditTask extends AsyncTask<Void, Void, WalletShippingEditSoapEngineResponse> {

    private TallatiaApiWalletShippingEditListener listener;
    /**
     * The address is read only in the background step and passed unchanged to shippingEdit.
     */
    private final Address address;
    private boolean isCanceled = false;


    public TallatiaApiWalletShippingEditTask(TallatiaApiWalletShippingEditListener listener, Address address) {
        this.listener = listener;
        this.address = address;
    }

    /**
     * Does not abort the edit request; it only stops the status callback from being delivered.
     */
    public void cancelTask() {
        this.isCanceled = true;
    }

    @Override
    public void onPreExecute() {
        // Clears the flag, so only a cancel made after the task starts takes effect.
        this.isCanceled = false;
        this.listener.onTaskStart();
    }

    @Override
    protected WalletShippingEditSoapEngineResponse doInBackground(Void... voids) {

        return TallatiaApiEngine.getSoapEngine().shippingEdit(address);

    }

    @Override
    protected void onPostExecute(WalletShippingEditSoapEngineResponse response) {
        // Runs whether or not the task was cancelled, so the listener can stop showing progress.
        listener.onTaskEnd();


        if (!isCanceled) {
            // The status values and callbacks here match those of the shipping add task: 1, 2, 5
            // and 7.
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
                    // Reached for every status except 1, 2, 5 and 7.
                    listener.onUnexpectedError();
            }
        }
    }
}
