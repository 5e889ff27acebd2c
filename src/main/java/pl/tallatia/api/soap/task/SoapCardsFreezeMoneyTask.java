/*
 * Freezes money on a card by sending its id, its cvc2 and a force flag through the shared SOAP
 * engine on a background thread. onPreExecute reports the start, doInBackground runs the request,
 * and onPostExecute reports the end and then picks one status callback. A cancelTask call during
 * the request suppresses only the status callback, not onTaskEnd.
 */
package pl.tallatia.api.soap.task;

import android.os.AsyncTask;

import pl.tallatia.api.soap.CardsFreezeMoneySoapEngineResponse;
import pl.tallatia.api.soap.SoapEngine;
import pl.tallatia.api.soap.SoapEngineResponse;
import pl.tallatia.api.soap.engine.TallatiaApiEngine;
import pl.tallatia.api.soap.listener.SoapCardsFreezeMoneyListener;

public class SoapCardsFreezeMoneyTask extends AsyncTask<Void, Void, SoapEngineResponse> 
{
	private SoapCardsFreezeMoneyListener soapCardsFreezeMoneyListener;
	
	private SoapEngine soapEngine = TallatiaApiEngine.getSoapEngine();

	private String id;
	private String cvc2;
	/**
	 * Passed unchanged to freezeMoney; what it does is decided by the engine.
	 */
	private boolean force;
	
	private boolean isCanceled = false;
	
	public SoapCardsFreezeMoneyTask(SoapCardsFreezeMoneyListener soapCardsFreezeMoneyListener, String id, String cvc2, boolean force) 
	{
		this.soapCardsFreezeMoneyListener = soapCardsFreezeMoneyListener;
		this.id = id;
		this.force = force;
		this.cvc2 = cvc2;
	}
	
	public void cancelTask() {
		isCanceled = true;
	}

	@Override
	public void onPreExecute() {
		isCanceled = false;
		soapCardsFreezeMoneyListener.onTaskStart();
	}

	@Override
	protected SoapEngineResponse doInBackground(Void... params) 
	{
		return soapEngine.freezeMoney(id, cvc2, force);
	}

	@Override
	protected void onPostExecute(SoapEngineResponse response) {
		
		// onTaskEnd is reached only if the engine returned a CardsFreezeMoneySoapEngineResponse,
		// since this cast comes first.
		CardsFreezeMoneySoapEngineResponse cardsResponse = (CardsFreezeMoneySoapEngineResponse)response;
		soapCardsFreezeMoneyListener.onTaskEnd();

		if (!isCanceled) 
		{
		    // Statuses 1, 2, 3, 4, 5, 7 and 9 each map to their own callback; any other value,
		    // such as 6 or 8, falls through to onUnexpectedError.
		    switch (response.getStatus()){
		    	case 5:
		    		soapCardsFreezeMoneyListener.onStatusSesionExpired();
		    		break;
		    	case 2:
		    		soapCardsFreezeMoneyListener.onStatusReject();
		    		break;
		    	case 3:
		    		soapCardsFreezeMoneyListener.onStatusInvalidCard();
		    		break;
		    	case 4:
		    		soapCardsFreezeMoneyListener.onStatusCardAlreadyFreezed();
		    		break;
		    	case 7:
		    		soapCardsFreezeMoneyListener.onStatusError();
		    		break;
		    	case 1:
		    		soapCardsFreezeMoneyListener.onStatusOk();
		    		break;
		    	case 9:
		    		soapCardsFreezeMoneyListener.onStatusCardBlocked();
		    		break;
		    	default:
		    		soapCardsFreezeMoneyListener.onUnexpectedError();
		    		break;
		    }
		}
	}
}
