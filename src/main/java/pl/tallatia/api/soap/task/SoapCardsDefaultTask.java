/*
 * Asks the shared SOAP engine, on a background thread, to make the card with the given id the
 * default one. onPreExecute announces the start, doInBackground sends the request, and
 * onPostExecute reports the end and maps the returned status to one listener callback. cancelTask
 * only silences that last callback.
 */
package pl.tallatia.api.soap.task;

import android.os.AsyncTask;

import pl.tallatia.api.soap.SoapEngine;
import pl.tallatia.api.soap.SoapEngineResponse;
import pl.tallatia.api.soap.engine.TallatiaApiEngine;
import pl.tallatia.api.soap.listener.SoapCardsDefaultListener;

public class SoapCardsDefaultTask extends AsyncTask<Void, Void, SoapEngineResponse> {

	private SoapCardsDefaultListener soapCardsDefaultListener;
	
	/**
	 * The engine is fetched once, when the task is built, and reused by doInBackground.
	 */
	private SoapEngine soapEngine = TallatiaApiEngine.getSoapEngine();

	private String id;
	
	private boolean isCanceled = false;

	public SoapCardsDefaultTask(SoapCardsDefaultListener soapCardsDefaultListener, String id) {
		this.soapCardsDefaultListener = soapCardsDefaultListener;
		this.id = id;
	}
	
	public void cancelTask() {
		isCanceled = true;
	}

	@Override
	public void onPreExecute() {
		// A cancelTask call made before execute is undone here, so the flag only counts from the
		// start of this run.
		isCanceled = false;
		soapCardsDefaultListener.onTaskStart();
	}

	@Override
	protected SoapEngineResponse doInBackground(Void... params) {
		return soapEngine.cardsDefault(id);
	}

	@Override
	protected void onPostExecute(SoapEngineResponse response) {
		soapCardsDefaultListener.onTaskEnd();

		if (!isCanceled) {
		    switch (response.getStatus()){
		    	case 5:
		    		soapCardsDefaultListener.onStatusSessionExpired();
		    		break;
		    	case 2:
		    		soapCardsDefaultListener.onStatusCannotSetAsDefault();
		    		break;
		    	case 1:
		    		soapCardsDefaultListener.onStatusOk();
		    		break;
		    	default:
		    		soapCardsDefaultListener.onUnexpectedError();
		    		break;
		    }
		}
	}
}
