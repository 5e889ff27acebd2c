/*
 * Buys a batch of items one after another on a background thread, storing each server response in
 * its element and handing the processed elements to the listener at the end. The listener is
 * consulted during the loop, on the worker thread: onTaskForceStatus decides whether a status-10
 * answer is retried with forcing, and onTaskBreakStatus decides whether to go on after a
 * stop-worthy status or substatus. There is no cancel flag, so once started the batch runs until
 * the list ends or the listener stops it.
 */
package pl.tallatia.api.soap.task;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.Arrays;

import pl.tallatia.api.soap.BuySoapEngineResponse;
import pl.tallatia.api.soap.SoapEngine;
import pl.tallatia.api.soap.engine.TallatiaApiEngine;
import pl.tallatia.api.soap.listener.SoapBuyGroupListener;

public class SoapBuyGroupTask extends AsyncTask<Void, Void, ArrayList<SoapBuyGroupTaskElement>> {

	/**
	 * Either a status in this set or a substatus in the next one makes the loop ask
	 * onTaskBreakStatus whether to continue.
	 */
	private static final Integer[] BREAK_STATUS_VALUES	= {2, 3, 6, 9};
	private static final Integer[] BREAK_SUBSTATUS_VALUES = {1, 2, 4, 5, 6};
	
	private ArrayList<SoapBuyGroupTaskElement> elementsList;
	private SoapBuyGroupListener soapBuyGroupListener;
	private SoapEngine soapEngine = TallatiaApiEngine.getSoapEngine();
	/**
	 * Passed unchanged to every buy call, including the forced retry.
	 */
	private boolean isMasterpass;

	public SoapBuyGroupTask(SoapBuyGroupListener listener, ArrayList<SoapBuyGroupTaskElement> elementsList, boolean isMasterpass) {
		this.soapBuyGroupListener = listener;
		this.elementsList = elementsList;
		this.isMasterpass=isMasterpass;
	}
	
	@Override
    protected void onPreExecute() {
		soapBuyGroupListener.onTaskStart();
    }

	@Override
	protected ArrayList<SoapBuyGroupTaskElement> doInBackground(Void... arg0) {
		// Holds the same element objects as elementsList, not copies, so the caller's elements are
		// updated too.
		ArrayList<SoapBuyGroupTaskElement> buySoapEngineResponseList = new ArrayList<SoapBuyGroupTaskElement>();
		// Listener methods invoked inside this loop run on the AsyncTask worker thread, not the UI
		// thread.
		for (SoapBuyGroupTaskElement soapBuyGroupTaskElement : this.elementsList) {
			BuySoapEngineResponse buySoapEngineResponse = soapEngine.buy(soapBuyGroupTaskElement.getAmount(), soapBuyGroupTaskElement.getItemId(),
					soapBuyGroupTaskElement.getData(), soapBuyGroupTaskElement.getCardId(), soapBuyGroupTaskElement.getCvc2(), soapBuyGroupTaskElement.getMerchant(),
					soapBuyGroupTaskElement.isForce(),isMasterpass);

			// Status 10: the server asks for confirmation before forcing the purchase
			if (buySoapEngineResponse.getStatus() == 10 &&
					soapBuyGroupListener.onTaskForceStatus(buySoapEngineResponse)) {
				// The retry always forces, whatever the element's own flag, and only the retry's
				// response is kept; a second status 10 is not asked about again.
				buySoapEngineResponse = soapEngine.buy(soapBuyGroupTaskElement.getAmount(), soapBuyGroupTaskElement.getItemId(),
						soapBuyGroupTaskElement.getData(), soapBuyGroupTaskElement.getCardId(), soapBuyGroupTaskElement.getCvc2(), soapBuyGroupTaskElement.getMerchant(), true,isMasterpass);
			}

			// Elements never reached after a break keep their default response and are left out of
			// the returned list.
			soapBuyGroupTaskElement.setBuySoapEngineResponse(buySoapEngineResponse);
			buySoapEngineResponseList.add(soapBuyGroupTaskElement);

			// Let's check the response status to eventually determine whether we should not continue to execute further SOAP calls
			if ( (Arrays.asList(BREAK_STATUS_VALUES).contains(buySoapEngineResponse.getStatus())
					|| Arrays.asList(BREAK_SUBSTATUS_VALUES).contains(buySoapEngineResponse.getSubstatus())
					) && !soapBuyGroupListener.onTaskBreakStatus(buySoapEngineResponse)){
				break;
			}
		}
		return buySoapEngineResponseList;
	}

	@Override
	protected void onPostExecute(ArrayList<SoapBuyGroupTaskElement> buySoapEngineResponseList) {
		// The listener gets the processed elements and reads each outcome from
		// getBuySoapEngineResponse itself.
		soapBuyGroupListener.onTaskEnd(buySoapEngineResponseList);
	}
	
}
