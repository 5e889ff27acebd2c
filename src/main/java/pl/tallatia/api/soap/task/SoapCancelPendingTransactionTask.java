/*
 * Cancels a pending payment through the shared SoapEngine on a background thread, then maps the
 * returned status to one listener callback on the UI thread. onPreExecute clears the cancel flag
 * and reports the start; onPostExecute always reports the end before checking that flag.
 */
package pl.tallatia.api.soap.task;

import android.os.AsyncTask;

import pl.tallatia.api.soap.SoapEngine;
import pl.tallatia.api.soap.SoapEngineResponse;
import pl.tallatia.api.soap.engine.TallatiaApiEngine;
import pl.tallatia.api.soap.listener.SoapCancelPendingTransactionListener;

public class SoapCancelPendingTransactionTask extends AsyncTask<Void, Void, SoapEngineResponse> {
    /**
     * Set by cancelTask and reset in onPreExecute, so it only suppresses the status callback for a
     * cancel made after the task has started.
     */
    private boolean                                 isCanceled = false;
    private SoapEngine                              soapEngine = TallatiaApiEngine.getSoapEngine();
    private SoapCancelPendingTransactionListener    soapCancelPendingTransactionListener;
    private String                                  mPaymentId;
    
    public SoapCancelPendingTransactionTask(SoapCancelPendingTransactionListener soapCancelPendingTransactionListener, String paymentId) {
        this.soapCancelPendingTransactionListener = soapCancelPendingTransactionListener;
        mPaymentId = paymentId;
    }
    
    /**
     * Does not stop the SOAP call; it only skips the status dispatch in onPostExecute.
     */
    public void cancelTask() {
        isCanceled = true;
    }
    
    @Override
    public void onPreExecute() {
        isCanceled = false;
        soapCancelPendingTransactionListener.onTaskStart();
    }
    
    @Override
    protected SoapEngineResponse doInBackground(Void... params) {
        // Only the payment id is sent; the result comes back to onPostExecute on the UI thread.
        return soapEngine.cancelPendingTransaction(mPaymentId);
    }
    
    @Override
    protected void onPostExecute(SoapEngineResponse soapEngineResponse) {
        // Always called, so a canceled task still reports that it ended.
        soapCancelPendingTransactionListener.onTaskEnd();
        if (!isCanceled) {
            // Only statuses 1, 2, 3 and 5 have their own callbacks; a status of 4, for example,
            // falls to onUnexpectedError like any other unlisted value.
            switch (soapEngineResponse.getStatus()) {                
                case 1:
                    soapCancelPendingTransactionListener.onStatusOk();
                    break;
                case 2:
                    soapCancelPendingTransactionListener.onStatusError();
                    break;
                case 3:
                    soapCancelPendingTransactionListener.onStatusCannotCancelPayment();
                    break;
                case 5:
                    soapCancelPendingTransactionListener.onStatusSessionExpired();
                    break;
                default:
                    soapCancelPendingTransactionListener.onUnexpectedError();
            }
        }
    }
     
}
