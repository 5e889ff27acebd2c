/*
 * Removes the card with the given id through the shared SOAP engine on a background thread. The
 * listener hears onTaskStart before the request and onTaskEnd after it. Then, unless cancelTask
 * was called, it gets onStatusOk for status 1, onStatusCannotDeleteCard for 2,
 * onStatusSessionExpired for 5, and onUnexpectedError for anything else.
 */
package pl.tallatia.api.soap.task;

import android.os.AsyncTask;

import pl.tallatia.api.soap.SoapEngine;
import pl.tallatia.api.soap.SoapEngineResponse;
import pl.tallatia.api.soap.engine.TallatiaApiEngine;
import pl.tallatia.api.soap.listener.SoapCardsRemoveListener;

public class SoapCardsRemoveTask extends AsyncTask<Void, Void, SoapEngineResponse> {

	private SoapCardsRemoveListener soapCardsRemoveListener;
	
	private SoapEngine soapEngine = TallatiaApiEngine.getSoapEngine();

	private String id;
	
	private boolean isCanceled = false;

	public SoapCardsRemoveTask(SoapCardsRemoveListener soapCardsRemoveListener, String id) {
		this.soapCardsRemoveListener = soapCardsRemoveListener;
		this.id = id;
	}
	
	public void cancelTask() {
		isCanceled = true;
	}

	@Override
	public void onPreExecute() {
		isCanceled = false;
		soapCardsRemoveListener.onTaskStart();
	}

	@Override
	protected SoapEngineResponse doInBackground(Void... params) {
		return soapEngine.cardsRemove(id);
	}

	@Override
	protected void onPostExecute(SoapEngineResponse response) {
		soapCardsRemoveListener.onTaskEnd();

		// doInBackground still runs the remove request after cancelTask; only these callbacks are
		// skipped.
		if (!isCanceled) {
		    switch (response.getStatus()){
		    	case 5:
		    		soapCardsRemoveListener.onStatusSessionExpired();
		    		break;
		    	case 2:
		    		soapCardsRemoveListener.onStatusCannotDeleteCard();
		    		break;
		    	case 1:
		    		soapCardsRemoveListener.onStatusOk();
		    		break;
		    	default:
		    		soapCardsRemoveListener.onUnexpectedError();
		    		break;
		    }
		}
	}
}
