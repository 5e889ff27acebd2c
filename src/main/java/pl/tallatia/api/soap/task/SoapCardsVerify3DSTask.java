/*
 * Sends the card id, payment id, cvc, mpin and pares to the engine's cardsVerify3DS request on a
 * background thread and turns the returned status into one listener callback. The listener sees
 * onTaskStart before the request and onTaskEnd after it, and gets the status callback only if
 * cancelTask was not called during the request. Status 1 is success, statuses 2, 3, 5 and 6 have
 * their own failure callbacks, and statuses 7, 721 and 722 share one.
 */
package pl.tallatia.api.soap.task;

import android.os.AsyncTask;

import pl.tallatia.api.soap.CardsVerify3DSSoapEngineResponse;
import pl.tallatia.api.soap.SoapEngine;
import pl.tallatia.api.soap.SoapEngineResponse;
import pl.tallatia.api.soap.engine.TallatiaApiEngine;
import pl.tallatia.api.soap.listener.SoapCardsVerify3DSListener;

public class SoapCardsVerify3DSTask extends AsyncTask<Void, Void, SoapEngineResponse> {

	private SoapCardsVerify3DSListener listener;

	private SoapEngine soapEngine = TallatiaApiEngine.getSoapEngine();

	/**
	 * The request values are held from construction until doInBackground reads them; the task
	 * never changes them.
	 */
	private String cvc, mpin, pares, cardId;
	private int paymentId;

	private boolean isCanceled = false;

	public SoapCardsVerify3DSTask(SoapCardsVerify3DSListener listener,
			String cardId, int paymentId, String cvc, String mpin, String pares) {
		this.listener = listener;
		this.cardId = cardId;
		this.paymentId = paymentId;
		this.cvc = cvc;
		this.mpin = mpin;
		this.pares = pares;
	}

	public void cancelTask() {
		isCanceled = true;
	}

	@Override
	public void onPreExecute() {
		isCanceled = false;
		listener.onTaskStart();
	}

	@Override
	protected SoapEngineResponse doInBackground(Void... params) {
		return soapEngine.cardsVerify3DS(cardId, paymentId, cvc, mpin, pares);
	}

	@Override
	protected void onPostExecute(SoapEngineResponse response) {
		listener.onTaskEnd();
		if (!isCanceled) {
			CardsVerify3DSSoapEngineResponse cardsResponse = (CardsVerify3DSSoapEngineResponse) response;

			switch (cardsResponse.getStatus()) {
			case 5:
				listener.onStatusSessionExpired();
				break;
			case 3:
				listener.onStatusCardNotFound();
				break;
			case 2:
				listener.onStatusVerifyFail();
				break;
			case 6:
				listener.onStatusPaymentNotFound();
				break;
			case 7:
				listener.onStatusPermissionDanied();
				break;
			case 721:
				listener.onStatusPermissionDanied();
				break;
			case 722:
				listener.onStatusPermissionDanied();
				break;
			case 1:
				listener.onStatusOk();
				break;
			// Any status not listed above, including 4, ends up here.
			default:
				listener.onUnexpectedError();
				break;
			}
		}
	}
}
