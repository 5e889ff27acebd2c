/*
 * Sends a card authorization code and PIN through the shared SoapEngine on a background thread,
 * then maps the returned status to one listener callback on the UI thread. onPreExecute resets the
 * cancel flag and reports the start; onPostExecute always reports the end, then dispatches on the
 * status unless cancelTask was called meanwhile.
 */
package pl.tallatia.api.soap.task;

import android.os.AsyncTask;

import pl.tallatia.api.soap.SoapEngine;
import pl.tallatia.api.soap.SoapEngineResponse;
import pl.tallatia.api.soap.engine.TallatiaApiEngine;
import pl.tallatia.api.soap.listener.SoapCardsAuthorizeListener;

public class SoapCardsAuthorizeTask extends AsyncTask<Void, Void, SoapEngineResponse> {
    /**
     * Cleared in onPreExecute, so only a cancel after execution starts suppresses the status
     * callback.
     */
    private boolean                     isCanceled     = false;
    private SoapEngine                  soapEngine    = TallatiaApiEngine.getSoapEngine();
    private SoapCardsAuthorizeListener  soapCardsAuthorizeListener;
    private String                      code;
    private String                      cardId;
    private String                      mPin;
    
    public SoapCardsAuthorizeTask(SoapCardsAuthorizeListener soapCardsAuthorizeListener, String code, String cardId, String pin) {
        this.soapCardsAuthorizeListener = soapCardsAuthorizeListener;
        this.code = code;
        this.cardId = cardId;
        this.mPin = pin;
    }
    
    /**
     * Only sets the flag; the SOAP request is not interrupted.
     */
    public void cancelTask() {
        isCanceled = true;
    }
    
    @Override
    public void onPreExecute() {
        isCanceled = false;
        soapCardsAuthorizeListener.onTaskStart();
    }
    
    @Override
    protected SoapEngineResponse doInBackground(Void... params) {
        // Arguments go in the order code, card id, PIN, matching the constructor's order.
        return soapEngine.authorizeCard(code, cardId, mPin);
    }
    
    @Override
    protected void onPostExecute(SoapEngineResponse soapEngineResponse) {
        // Runs even for a canceled task, before any status callback.
        soapCardsAuthorizeListener.onTaskEnd();
        if (!isCanceled) {
            // The cases are not in numeric order: 2 maps to onStatusNoFreezeMoney and 7 to
            // onStatusError, while 6, having no case, falls to onUnexpectedError along with any
            // other unlisted value.
            switch (soapEngineResponse.getStatus()) {                
                case 1:
                    soapCardsAuthorizeListener.onStatusOk();
                    break;
                case 7:
                    soapCardsAuthorizeListener.onStatusError();
                    break;
                case 3:
                    soapCardsAuthorizeListener.onStatusCardNotFound();
                    break;
                case 4:
                    soapCardsAuthorizeListener.onStatusCardAlreadyAuthorized();
                    break;
                case 5:
                    soapCardsAuthorizeListener.onStatusSessionExpired();
                    break;
                case 8:
                    soapCardsAuthorizeListener.onStatusBadAuthorizationCode();
                    break;
                case 9:
                    soapCardsAuthorizeListener.onStatusCardBlocked();
                    break;
                case 2:
                    soapCardsAuthorizeListener.onStatusNoFreezeMoney();
                    break;
                default:
                    soapCardsAuthorizeListener.onUnexpectedError(); 
            }
        }
    }
     
}
