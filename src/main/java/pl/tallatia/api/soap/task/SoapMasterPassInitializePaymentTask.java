/*
 * Sends a Masterpass payment initialization with a description, quantity, amount and image URL on
 * a background thread, using an engine supplied by the caller. onPreExecute signals start.
 * onPostExecute passes the response, unread, to the SoapTaskListener, so status handling is up to
 * the listener.
 */
package pl.tallatia.api.soap.task;

import android.os.AsyncTask;

import pl.tallatia.api.soap.SoapEngine;
import pl.tallatia.api.soap.SoapEngineResponse;
import pl.tallatia.api.soap.listener.SoapTaskListener;

public class SoapMasterPassInitializePaymentTask extends AsyncTask<Void, Void, SoapEngineResponse> {

    private String description;
    private int quantity;
    /**
     * Passed to the engine as an int unchanged; no unit conversion or range check happens in this
     * class.
     */
    private int amount;
    private String imageUrl;
    private SoapEngine soapEngine;
    private SoapTaskListener soapTaskListener;

    private boolean isCanceled = false;

    public SoapMasterPassInitializePaymentTask(SoapEngine soapEngine, SoapTaskListener soapTaskListener, String description, int quantity, int amount, String imageUrl) {
        this.soapEngine = soapEngine;
        this.soapTaskListener = soapTaskListener;
        this.description = description;
        this.imageUrl = imageUrl;
        this.quantity = quantity;
        this.amount = amount;
    }

    public void cancelTask() {
        isCanceled = true;
    }

    @Override
    public void onPreExecute() {
        isCanceled = false;
        soapTaskListener.onTaskStart();
    }

    @Override
    protected SoapEngineResponse doInBackground(Void... strings) {
        // Runs on the background thread with the four values captured at construction, in the same
        // order the constructor takes them.
        return soapEngine.sendMasterpassInitializePayment(description, quantity, amount, imageUrl);
    }

    @Override
    protected void onPostExecute(SoapEngineResponse soapEngineResponse) {
        soapTaskListener.onTaskEnd(soapEngineResponse);
    }
}
