/*
 * Runs acceptPendingTransaction on the shared SoapEngine on a background thread, then turns the
 * numeric status it returns into exactly one listener callback on the UI thread. onPreExecute
 * clears the cancel flag and reports the start. onPostExecute reports the end first and then,
 * unless cancelTask was called meanwhile, dispatches on the status.
 */
package pl.tallatia.api.soap.task;

import android.os.AsyncTask;

import pl.tallatia.api.soap.SoapEngine;
import pl.tallatia.api.soap.SoapEngineResponse;
import pl.tallatia.api.soap.engine.TallatiaApiEngine;
import pl.tallatia.api.soap.listener.SoapAcceptPendingTransactionListener;

public class SoapAcceptPendingTransactionTask extends AsyncTask<Void, Void, SoapEngineResponse> {
    /**
     * Set by cancelTask and reset in onPreExecute, so only a cancel made after execution has
     * started takes effect; it suppresses the status callback but neither the network call nor
     * onTaskEnd.
     */
    private boolean              isCanceled                     = false;
    /**
     * Taken from TallatiaApiEngine when the task object is built, not when it runs.
     */
    private SoapEngine           soapEngine                     = TallatiaApiEngine.getSoapEngine();
    private SoapAcceptPendingTransactionListener soapAcceptPendingTransactionListener;
    private String mCvc;
    private String mCardId;
    private String mPaymentId;
    private String mShippingId;
    
    public SoapAcceptPendingTransactionTask(SoapAcceptPendingTransactionListener soapAcceptPendingTransactionListener, String paymentId, String cvcNumber, String idShipping, String idCard) {
        this.soapAcceptPendingTransactionListener = soapAcceptPendingTransactionListener;
        mPaymentId      = paymentId;
        mCvc            = cvcNumber;
        mCardId         = idCard;
        mShippingId     = idShipping;
    }
    
    /**
     * Only raises the flag; the SOAP call in doInBackground still runs to completion.
     */
    public void cancelTask() {
        isCanceled = true;
    }
    
    @Override
    public void onPreExecute() {
        isCanceled = false;
        soapAcceptPendingTransactionListener.onTaskStart();
    }
    
    @Override
    protected SoapEngineResponse doInBackground(Void... params) {
        // The four stored values are passed in the order payment, CVC, shipping, card, which
        // matches the order the constructor receives them in.
        return soapEngine.acceptPendingTransaction(mPaymentId, mCvc, mShippingId, mCardId);
    }
    
    @Override
    protected void onPostExecute(SoapEngineResponse soapEngineResponse) {
        // Called before the cancel check so the listener always learns the task finished, even
        // when canceled.
        soapAcceptPendingTransactionListener.onTaskEnd();
        if (!isCanceled) {
            // Status 5 reaches onStatusSessionExpired and 8 reaches onStatusUserDailyLimitReach;
            // any value outside 1 to 8, such as 0 or 9, falls to onUnexpectedError. A null
            // response would throw here, so the engine must return an object.
            switch (soapEngineResponse.getStatus()) {                
                case 1:
                    soapAcceptPendingTransactionListener.onStatusOk();
                    break;
                case 2:
                    soapAcceptPendingTransactionListener.onStatusPaymentRefused();
                    break;
                case 3:
                    soapAcceptPendingTransactionListener.onStatusCardError();
                    break;
                case 4:
                    soapAcceptPendingTransactionListener.onStatusCancelPaymentWWW();
                    break;
                case 5:
                    soapAcceptPendingTransactionListener.onStatusSessionExpired();
                    break;
                case 6:
                    soapAcceptPendingTransactionListener.onStatusCardNotAuthorized();
                    break;
                case 7:
                    soapAcceptPendingTransactionListener.onStatusNoPayment();
                    break;
                case 8:
                    soapAcceptPendingTransactionListener.onStatusUserDailyLimitReach();
                    break;
                default:
                    soapAcceptPendingTransactionListener.onUnexpectedError();
            }
        }
    }
     
}
