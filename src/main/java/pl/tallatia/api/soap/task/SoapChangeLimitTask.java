/*
 * Asks the server, through the shared SOAP engine, to change a limit to the given int value,
 * running the request off the UI thread. onTaskEnd follows the request, and the status callback
 * after it is skipped when cancelTask was called. Status 1 leads to onStatusOk, 2 to
 * onStatusCannotChangeLimit, 5 to onStatusSessionExpired, and any other value to
 * onUnexpectedError.
 */
package pl.tallatia.api.soap.task;

import android.os.AsyncTask;

import pl.tallatia.api.soap.SoapEngine;
import pl.tallatia.api.soap.SoapEngineResponse;
import pl.tallatia.api.soap.engine.TallatiaApiEngine;
import pl.tallatia.api.soap.listener.SoapChangeLimitListener;

public class SoapChangeLimitTask extends AsyncTask<Void, Void, SoapEngineResponse> {

	private SoapChangeLimitListener soapChangeLimitListener;
	
	private SoapEngine soapEngine = TallatiaApiEngine.getSoapEngine();

	/**
	 * The value is passed to changeLimit exactly as given; this task does no range checking.
	 */
	private int limit;
	
	private boolean isCanceled = false;

	public SoapChangeLimitTask(SoapChangeLimitListener soapChangeLimitListener, int limit) {
		this.soapChangeLimitListener = soapChangeLimitListener;
		this.limit = limit;
	}
	
	public void cancelTask() {
		isCanceled = true;
	}

	@Override
	public void onPreExecute() {
		isCanceled = false;
		soapChangeLimitListener.onTaskStart();
	}

	@Override
	protected SoapEngineResponse doInBackground(Void... params) {
		return soapEngine.changeLimit(limit);
	}

	@Override
	protected void onPostExecute(SoapEngineResponse response) {
		soapChangeLimitListener.onTaskEnd();

		if (!isCanceled) {
		    switch (response.getStatus()){
		    	case 5:
		    		soapChangeLimitListener.onStatusSessionExpired();
		    		break;
		    	case 2:
		    		soapChangeLimitListener.onStatusCannotChangeLimit();
		    		break;
		    	case 1:
		    		soapChangeLimitListener.onStatusOk();
		    		break;
		    	default:
		    		soapChangeLimitListener.onUnexpectedError();
		    		break;
		    }
		}
	}
}
