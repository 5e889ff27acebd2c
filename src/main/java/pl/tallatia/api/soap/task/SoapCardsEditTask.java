/*
 * Sends edited card data (id, nickname, expiry month and year, and mPan) through the shared SOAP
 * engine on a background thread. The listener gets onTaskStart before the call, onTaskEnd after
 * it, and then one status callback unless cancelTask was called while the request ran. Statuses 1
 * to 5 each have their own callback, and any other value is reported as an unexpected error.
 */
package pl.tallatia.api.soap.task;

import android.os.AsyncTask;

import pl.tallatia.api.soap.SoapEngine;
import pl.tallatia.api.soap.SoapEngineResponse;
import pl.tallatia.api.soap.engine.TallatiaApiEngine;
import pl.tallatia.api.soap.listener.SoapCardsEditListener;

public class SoapCardsEditTask extends AsyncTask<Void, Void, SoapEngineResponse> {

	private SoapCardsEditListener soapCardsEditListener;
	
	/**
	 * The engine is taken once, when the task is built, and reused by doInBackground.
	 */
	private SoapEngine soapEngine = TallatiaApiEngine.getSoapEngine();

	private String id;
	private String nickname;
	private int expMonth;
	private int expYear;
	private String mPan;
	
	private boolean isCanceled = false;
	
	public SoapCardsEditTask(SoapCardsEditListener soapCardsEditListener, String id, String nickname, int expMonth , int expYear, String mPan) 
	{
		this.soapCardsEditListener = soapCardsEditListener;
		this.id = id;
		this.nickname = nickname;
		this.expMonth = expMonth;
		this.expYear = expYear;
		this.mPan = mPan;
	}
	
	public void cancelTask() {
		isCanceled = true;
	}

	@Override
	public void onPreExecute() {
		isCanceled = false;
		soapCardsEditListener.onTaskStart();
	}

	@Override
	protected SoapEngineResponse doInBackground(Void... params) 
	{
		return soapEngine.cardsEdit(id, nickname, expMonth, expYear, mPan);
	}

	@Override
	protected void onPostExecute(SoapEngineResponse response) 
	{
		soapCardsEditListener.onTaskEnd();

		// cancelTask does not stop the request; its result is simply dropped here, after onTaskEnd
		// has already been called.
		if (!isCanceled) 
		{
		    switch (response.getStatus())
		    {
		    case 2:
		    	soapCardsEditListener.onStatusInvalidCardNumber();
		    	break;
		    	
		    case 5:
		    	soapCardsEditListener.onStatusSessionExpired();
		    	break;
		    	
		    case 3:
		    	soapCardsEditListener.onStatusCardAlreadyExistsInDatabase();
		    	break;
		    	
		    case 4:
		    	soapCardsEditListener.onStatusCannotEditCard();
		    	break;
		    	
		    case 1:
		    	soapCardsEditListener.onStatusOk();
		    	break;
		    	
		    default:
		    	soapCardsEditListener.onUnexpectedError();
		    	break;
		    }
		}
	}
}
