/*
 * Performs a single buy call on the shared SoapEngine in the background and passes the raw
 * response to the listener without reading its status. Any status handling, including a forced
 * retry, is up to the listener, unlike SoapBuyGroupTask, which retries on status 10 by itself.
 */
package pl.tallatia.api.soap.task;

import android.os.AsyncTask;

import pl.tallatia.api.soap.SoapEngine;
import pl.tallatia.api.soap.SoapEngineResponse;
import pl.tallatia.api.soap.engine.TallatiaApiEngine;
import pl.tallatia.api.soap.listener.SoapTaskListener;

public class SoapBuyTask extends AsyncTask<Void, Void, SoapEngineResponse> {
    private boolean              isCanceled                     = false;
    private boolean              force;
    private boolean              isMasterpass                   = false;
    /**
     * Taken from TallatiaApiEngine when the task object is built.
     */
    private SoapEngine           soapEngine                     = TallatiaApiEngine.getSoapEngine();    
    private int                  amount;
    private SoapTaskListener     soapTaskListener;
    private String               itemId;
    private String               data;
    private String               cardId;
    private String               cvc2;
    private String               merchant;
    
    
    public SoapBuyTask(SoapTaskListener soapTaskListener, int amount, String itemId, String data, String cardId, String cvc2, String merchant, boolean force, boolean isMasterpass) {
        this.soapTaskListener = soapTaskListener;
        this.amount     = amount;
        this.itemId     = itemId;
        this.data       = data;
        this.cardId     = cardId;
        this.cvc2       = cvc2;
        this.merchant   = merchant;
        this.force      = force;
        this.isMasterpass=isMasterpass;
    }
    
    public void cancelTask() {
        isCanceled = true;
    }
    
    @Override
    public void onPreExecute() {
        isCanceled = false;
        // Reports the start on the UI thread before doInBackground runs.
        soapTaskListener.onTaskStart();
    }
    
    @Override
    protected SoapEngineResponse doInBackground(Void... params) {
        // The force flag is sent exactly as the caller gave it; no retry is made here.
        return soapEngine.buy(amount, itemId, data, cardId, cvc2, merchant, force,isMasterpass);
    }
    
    @Override
    protected void onPostExecute(SoapEngineResponse soapEngineResponse) {
        // Receives whatever the engine returned, success or failure; the listener interprets the
        // status.
        soapTaskListener.onTaskEnd(soapEngineResponse);        
    }
     
}
