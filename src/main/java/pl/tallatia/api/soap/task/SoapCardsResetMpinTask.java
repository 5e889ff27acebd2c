/*
 * Sends a reset-mpin request for one card id through the shared SOAP engine on a background thread
 * and reports the outcome to SoapCardsResetMpinListener. onPreExecute clears the cancel flag and
 * announces the start. onPostExecute announces the end first and then, if the task was not
 * cancelled, logs the status and picks a callback. Statuses 1, 2, 3, 5 and 7 have their own
 * callbacks, and any other value becomes onUnexpectedError.
 */
package pl.tallatia.api.soap.task;

import android.os.AsyncTask;

import pl.tallatia.api.soap.SoapEngine;
import pl.tallatia.api.soap.SoapEngineResponse;
import pl.tallatia.api.soap.engine.TallatiaApiEngine;
import pl.tallatia.api.soap.listener.SoapCardsResetMpinListener;
import pl.tallatia.api.util.Log;

public class SoapCardsResetMpinTask extends AsyncTask<Void, Void, SoapEngineResponse> 
{
	private SoapCardsResetMpinListener soapCardsResetMpinListener;
	
	private SoapEngine soapEngine = TallatiaApiEngine.getSoapEngine();

	private String id;
	
	private boolean isCanceled = false;
	
	public SoapCardsResetMpinTask(SoapCardsResetMpinListener soapCardsResetMpinListener, String id) 
	{
		this.soapCardsResetMpinListener = soapCardsResetMpinListener;
		this.id = id;
	}
	
	public void cancelTask() {
		isCanceled = true;
	}

	@Override
	public void onPreExecute() {
		isCanceled = false;
		soapCardsResetMpinListener.onTaskStart();
	}

	@Override
	protected SoapEngineResponse doInBackground(Void... params) 
	{
		return soapEngine.resetMpin(id);
	}

	@Override
	protected void onPostExecute(SoapEngineResponse response) 
	{
		soapCardsResetMpinListener.onTaskEnd();

		if (!isCanceled) {
			// The raw status is logged for every result that was not cancelled, whatever its
			// value, before the switch runs.
			Log.e("Status: ", "" + response.getStatus());
		    switch (response.getStatus())
		    {    	
		    	case 5:
		    		soapCardsResetMpinListener.onStatusSesionExpired();
		    		break;
		    	case 2:
		    		soapCardsResetMpinListener.onStatusReject();
		    		break;		    	
		    	case 3:
		    		soapCardsResetMpinListener.onStatusCardNotFound();
		    		break;
		    	case 7:
		    		soapCardsResetMpinListener.onStatusError();
		    		break;

		    	case 1:
		    		soapCardsResetMpinListener.onStatusOk();
		    		break;
		    	
		    	default:
		    		soapCardsResetMpinListener.onUnexpectedError();
		    		break;
		    }
		}
	}
}
