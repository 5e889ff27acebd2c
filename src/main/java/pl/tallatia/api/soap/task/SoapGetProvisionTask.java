/*
 * Runs SoapEngine.sendBillGetProvision with an amount, card id and transactions count on a
 * background thread and hands the raw response to a generic SoapTaskListener. onPreExecute signals
 * start. onPostExecute passes the response to onTaskEnd without reading its status, so decoding it
 * is left to the listener.
 */
package pl.tallatia.api.soap.task;

import android.os.AsyncTask;

import pl.tallatia.api.soap.SoapEngine;
import pl.tallatia.api.soap.SoapEngineResponse;
import pl.tallatia.api.soap.listener.SoapTaskListener;

public class SoapGetProvisionTask extends AsyncTask<Void, Void, SoapEngineResponse> {

    /**
     * Passed on as a string exactly as given; no parsing or range check happens in this class.
     */
    private String amount;
    private String cardId;
    private int transactionsCount;

    private SoapEngine soapEngine;

    private SoapTaskListener soapTaskListener;

    private boolean isCanceled = false;

    /**
     * The engine is injected rather than taken from TallatiaApiEngine.
     */
    public SoapGetProvisionTask(SoapEngine soapEngine, SoapTaskListener soapTaskListener, String amount, String cardId, int transactionsCount) {
        this.soapEngine = soapEngine;
        this.soapTaskListener = soapTaskListener;
        this.amount = amount;
        this.cardId = cardId;
        this.transactionsCount = transactionsCount;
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
        // Runs on the background thread; the three constructor values go to the engine unchanged.
        return soapEngine.sendBillGetProvision(amount, cardId, transactionsCount);
    }

    @Override
    protected void onPostExecute(SoapEngineResponse soapEngineResponse) {
        soapTaskListener.onTaskEnd(soapEngineResponse);
    }

}
