/*
 * Adds a shipping Address through the shared SOAP engine off the UI thread and reports the
 * server's answer to a listener. The listener gets onTaskStart first and onTaskEnd after the call.
 * Unless cancelTask was called while the call was running, it also gets one status callback.
 */
package pl.tallatia.api.soap.task.wallet;

import android.os.AsyncTask;

import pl.tallatia.api.soap.Address;
import pl.tallatia.api.soap.engine.TallatiaApiEngine;
import pl.tallatia.api.soap.listener.wallet.TallatiaApiWalletShippingAddListener;
import pl.tallatia.api.soap.wallet.WalletShippingAddSoapEngineResponse;

public class TallatiaApiWalletShippingAddTask extends AsyncTask<Void, Void, WalletShippingAddSoapEngineResponse> {

    private TallatiaApiWalletShippingAddListener listener;
    /**
     * The address is read only in the background step and sent unchanged to shippingAdd.
     */
    private final Address address;
    private boolean isCanceled = false;


    public TallatiaApiWalletShippingAddTask(TallatiaApiWalletShippingAddListener listener, Address address) {
        this.listener = listener;
        this.address = address;
    }

    /**
     * Only suppresses the status callback; the address is still submitted.
     */
    public void cancelTask() {
        this.isCanceled = true;
    }

    @Override
    public void onPreExecute() {
        // A cancel made before execute is wiped here, so the flag only matters once the task is
        // running.
        this.isCanceled = false;
        this.listener.onTaskStart();
    }

    @Override
    protected WalletShippingAddSoapEngineResponse doInBackground(Void... voids) {

        return TallatiaApiEngine.getSoapEngine().shippingAdd(address);

    }

    @Override
    protected void onPostExecute(WalletShippingAddSoapEngineResponse response) {
        // Comes before the cancel check, so cancelled runs still end the listener's progress
        // state.
        listener.onTaskEnd();


        if (!isCanceled) {
            // Each case breaks, so at most one status callback runs per response.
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
                    // Any status other than 1, 2, 5 or 7, for example 3, is reported as an
                    // unexpected error.
                    listener.onUnexpectedError();
            }
        }
    }
}
