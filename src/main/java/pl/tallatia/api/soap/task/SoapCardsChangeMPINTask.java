/*
 * Changes a card's mPIN through the shared SoapEngine on a background thread and maps the returned
 * status to one listener callback on the UI thread. onPreExecute resets the cancel flag and
 * reports the start; onPostExecute always reports the end and then, if not canceled, casts the
 * response to CardsChangeMPINSoapEngineResponse and dispatches on its status.
 */
package pl.tallatia.api.soap.task;

import android.os.AsyncTask;

import pl.tallatia.api.soap.CardsChangeMPINSoapEngineResponse;
import pl.tallatia.api.soap.SoapEngine;
import pl.tallatia.api.soap.SoapEngineResponse;
import pl.tallatia.api.soap.engine.TallatiaApiEngine;
import pl.tallatia.api.soap.listener.SoapCardsChangeMPINListener;

public class SoapCardsChangeMPINTask extends AsyncTask<Void, Void, SoapEngineResponse> {
    
    /**
     * Reset in onPreExecute, so it only takes effect when set after the task has started.
     */
    private boolean                  isCanceled    = false;
    private SoapEngine               soapEngine    = TallatiaApiEngine.getSoapEngine();
    private SoapCardsChangeMPINListener listener;
    private String                      cardId;
    private String                      oldMpin;
    private String                      newMpin;
    
    public SoapCardsChangeMPINTask(SoapCardsChangeMPINListener listener, String cardId, String oldMpin, String newMpin) {
        this.listener = listener;
        this.cardId   = cardId;
        this.oldMpin  = oldMpin;
        this.newMpin  = newMpin;
    }
    
    /**
     * The request keeps running; only the status callback is skipped.
     */
    public void cancelTask() {
        isCanceled = true;
    }
    
    @Override
    public void onPreExecute() {
        isCanceled = false;
        listener.onTaskStart();
    }
    
    @Override
    protected SoapEngineResponse doInBackground(Void... params) {
        // Sends the card id with the old and the new mPIN, in that order.
        return soapEngine.cardsChangeMPIN(cardId, oldMpin, newMpin);
    }
    
    @Override
    protected void onPostExecute(SoapEngineResponse response) {
        // Always called first, so the listener sees the end even when the task was canceled.
        listener.onTaskEnd();
        if (!isCanceled) {
            // The cast runs before the status is read, so a response of any other type throws
            // ClassCastException whatever its status.
            CardsChangeMPINSoapEngineResponse cardsChangeMPINSoapEngineResponse = (CardsChangeMPINSoapEngineResponse) response;
            // Statuses 1 to 5 and 7 to 9 each have a callback; 6, having no case, and any other
            // unlisted value go to onUnexpectedError. For example, 8 calls onStatusWrongOldMpin
            // and 9 calls onStatusCardBlockedToManyAttempts.
            switch ((cardsChangeMPINSoapEngineResponse).getStatus()) {
                case 1:
                    listener.onStatusOk();
                    break;
                case 2: {
                    listener.onStatusInvalidNewMpin();
                    break;
                }
                case 3: 
                    listener.onStatusCardNotFound();
                    break;
                case 4:
                    listener.onStatusCardNotVerified();
                    break;
                case 5:
                    listener.onStatusSessionExpired();
                    break;
                case 7:
                    listener.onStatusPermissionDanied();
                    break;
                case 8:
                    listener.onStatusWrongOldMpin();
                    break;
                case 9:
                    listener.onStatusCardBlockedToManyAttempts();
                    break;
                default:
                    listener.onUnexpectedError();
            }
        }
    }
}
