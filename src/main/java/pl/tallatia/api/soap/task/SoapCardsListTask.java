/*
 * Each run fetches the cards through the shared SOAP engine in doInBackground. onPostExecute then
 * reports the end to the listener and, unless cancelTask was called, dispatches on the status.
 * Only status 1 delivers the card list and refreshes the TallatiaApiEngine cache; the empty-list,
 * expired-session and other statuses leave the cache as it was.
 */
package pl.tallatia.api.soap.task;

import android.os.AsyncTask;

import pl.tallatia.api.soap.CardsListSoapEngineResponse;
import pl.tallatia.api.soap.SoapEngine;
import pl.tallatia.api.soap.SoapEngineResponse;
import pl.tallatia.api.soap.engine.TallatiaApiEngine;
import pl.tallatia.api.soap.listener.SoapCardsListListener;

/**
 * Loads the card list in the background, passes it to the listener and caches it in TallatiaApiEngine
 * on success.
 */
public class SoapCardsListTask extends AsyncTask<Void, Void, SoapEngineResponse> {

	private SoapCardsListListener soapCardsListListener;
	
	private SoapEngine soapEngine = TallatiaApiEngine.getSoapEngine();
	
	private boolean isCanceled = false;

	public SoapCardsListTask(SoapCardsListListener soapCardsListListener) {
		this.soapCardsListListener = soapCardsListListener;
	}
	
	public void cancelTask() {
		isCanceled = true;
	}

	@Override
	public void onPreExecute() {
		isCanceled = false;
		soapCardsListListener.onTaskStart();
	}

	@Override
	protected SoapEngineResponse doInBackground(Void... params) {
		return soapEngine.cardsList();
	}

	@Override
	protected void onPostExecute(SoapEngineResponse response) {
		soapCardsListListener.onTaskEnd();

		if (!isCanceled) {
			// The cast sits inside the cancel check, so a dropped result is never cast.
			CardsListSoapEngineResponse cardsResponse = (CardsListSoapEngineResponse)response;
			
		    switch (response.getStatus()){
		    	case 5:
		    		soapCardsListListener.onStatusSessionExpired();
		    		break;
		    	case 2:
		    		soapCardsListListener.onStatusListEmpty();
		    		break;
		    	case 1:
		    		soapCardsListListener.onStatusOk(cardsResponse.getCards());
		    		// The cache is written only after onStatusOk returns, so the listener runs
		    		// before the cache is updated for this run.
		    		TallatiaApiEngine.setCards(cardsResponse.getCards());
		    		break;
		    	default:
		    		soapCardsListListener.onUnexpectedError();
		    		break;
		    }
		}
	}
}
