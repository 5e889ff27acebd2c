/*
 * Runs the engine's sendCheck request for a phone number on a background thread and reports the
 * result to SoapCheckListener. Any exception from the request is caught and printed, and the
 * resulting null reaches onPostExecute as an unexpected error. Here status 1 means the user exists
 * rather than a general success, and statuses 2, 3, 4 and 9 each have their own callback.
 */
package pl.tallatia.api.soap.task;

import android.os.AsyncTask;

import pl.tallatia.api.soap.SoapEngine;
import pl.tallatia.api.soap.SoapEngineResponse;
import pl.tallatia.api.soap.engine.TallatiaApiEngine;
import pl.tallatia.api.soap.listener.SoapCheckListener;

public class SoapCheckTask extends AsyncTask<Void, Void, SoapEngineResponse> {

	private SoapCheckListener soapCheckListener;
	
	private SoapEngine soapEngine = TallatiaApiEngine.getSoapEngine();
	
	private String phone;
	
	private boolean isCanceled = false;

	public SoapCheckTask(SoapCheckListener soapCheckListener, String phone) {
		this.soapCheckListener = soapCheckListener;
		this.phone = phone;
	}
	
	public void cancelTask() {
		isCanceled = true;
	}

	@Override
	public void onPreExecute() {
		isCanceled = false;
		soapCheckListener.onTaskStart();
	}

	@Override
	protected SoapEngineResponse doInBackground(Void... params) {
		try{
			return soapEngine.sendCheck(phone);
		} catch (Exception e){
			e.printStackTrace();
		}
		// This line is reached only when sendCheck threw; the null is the signal that
		// onPostExecute checks for.
		return null;
	}

	@Override
	protected void onPostExecute(SoapEngineResponse response) {
		// onTaskEnd is called before the cancel and null checks, so the listener sees the end of
		// the task even for a cancelled or failed request.
		soapCheckListener.onTaskEnd();

		if (!isCanceled) {
			// the request failed with an exception
			if (response == null) {
				soapCheckListener.onUnexpectedError();
				return;
			}
		    switch (response.getStatus()){
			    case 1:
			    	soapCheckListener.onStatusUserExists();
			    	break;
		    	case 2:
		    		soapCheckListener.onStatusUserNotExists();
		    		break;
		    	case 3:
		    		soapCheckListener.onStatusInvalidPartnerId();
		    		break;
		    	case 4:
		    		soapCheckListener.onStatusPlatformDenied();
		    		break;
		    	case 9:
		    		soapCheckListener.onStatusAppDeprecated();
		    		break;
		    	default:
		    		soapCheckListener.onUnexpectedError();
		    		break;
		    }
		}
	}
}
