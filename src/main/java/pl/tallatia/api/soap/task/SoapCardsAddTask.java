/*
 * Registers a card through the shared SoapEngine on a background thread and maps the returned
 * status to one listener callback on the UI thread. On success the new card id is read from the
 * response and passed to onStatusOk. The cancel flag, reset in onPreExecute and set by cancelTask,
 * only suppresses that dispatch; onTaskEnd is always called.
 */
package pl.tallatia.api.soap.task;

import android.os.AsyncTask;

import pl.tallatia.api.soap.Card;
import pl.tallatia.api.soap.CardsAddSoapEngineResponse;
import pl.tallatia.api.soap.SoapEngine;
import pl.tallatia.api.soap.SoapEngineResponse;
import pl.tallatia.api.soap.engine.TallatiaApiEngine;
import pl.tallatia.api.soap.listener.SoapCardsAddListener;

public class SoapCardsAddTask extends AsyncTask<Void, Void, SoapEngineResponse> {
    /**
     * Reset when the task starts, so cancelTask counts only once execution has begun.
     */
    private boolean                 isCanceled     = false;
    private SoapEngine              soapEngine    = TallatiaApiEngine.getSoapEngine();
    private SoapCardsAddListener    soapCardsAddListener;
    private Card                    card;

    public SoapCardsAddTask(SoapCardsAddListener soapCardsAddListener, Card card) {
        this.soapCardsAddListener = soapCardsAddListener;
        this.card = card;
    }

    /**
     * Leaves the network call running; it only skips the status callbacks.
     */
    public void cancelTask() {
        isCanceled = true;
    }

    @Override
    public void onPreExecute() {
        isCanceled = false;
        soapCardsAddListener.onTaskStart();
    }

    @Override
    protected SoapEngineResponse doInBackground(Void... params) {
        // The Card object is sent as given; the engine's response comes back to onPostExecute.
        return soapEngine.cardsAdd(card);
    }

    @Override
    protected void onPostExecute(SoapEngineResponse soapEngineResponse) {
        // Called before the cancel check so the listener always sees the end of the task.
        soapCardsAddListener.onTaskEnd();
        if (!isCanceled) {
            // The cast happens before the status is checked, so a response of another type throws
            // ClassCastException even for failure statuses.
            CardsAddSoapEngineResponse cardsAddSoapEngineResponse = (CardsAddSoapEngineResponse) soapEngineResponse;
            // Example: status 1 calls onStatusOk with the id from the response, status 4 calls
            // onStatusUserAlreadyHaveTwoCards, and 0 or 7 fall to onUnexpectedError.
            switch (soapEngineResponse.getStatus()) {
                case 1:
                    soapCardsAddListener.onStatusOk(cardsAddSoapEngineResponse.getCardId());
                    break;
                case 2:
                    soapCardsAddListener.onStatusInvalidCardNumber();
                    break;
                case 3:
                    soapCardsAddListener.onStatusCardAlreadyExistsInDatabase();
                    break;
                case 4:
                    soapCardsAddListener.onStatusUserAlreadyHaveTwoCards();
                    break;
                case 5:
                    soapCardsAddListener.onStatusSessionExpired();
                    break;
                case 6:
                    soapCardsAddListener.onStatusCardNotFromPoland();
                    break;
                default:
                    soapCardsAddListener.onUnexpectedError();
            }
        }
    }

}
