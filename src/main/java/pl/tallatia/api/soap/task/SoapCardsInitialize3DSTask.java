/*
 * Runs the engine's cardsInitialize3DS request for one card id on a background thread. On status 1
 * the listener receives the payment id and page content taken from the typed response, and the
 * other known statuses map to failure callbacks. onTaskEnd follows the request, while the status
 * callbacks are skipped if cancelTask ran in the meantime.
 */
package pl.tallatia.api.soap.task;

import android.os.AsyncTask;

import pl.tallatia.api.soap.CardsInitialize3DSSoapEngineResponse;
import pl.tallatia.api.soap.SoapEngine;
import pl.tallatia.api.soap.SoapEngineResponse;
import pl.tallatia.api.soap.engine.TallatiaApiEngine;
import pl.tallatia.api.soap.listener.SoapCardsInitialize3DSListener;

public class SoapCardsInitialize3DSTask extends AsyncTask<Void, Void, SoapEngineResponse> {

	private SoapCardsInitialize3DSListener listener;

	private SoapEngine soapEngine = TallatiaApiEngine.getSoapEngine();

	private String cardId;

	private boolean isCanceled = false;

	public SoapCardsInitialize3DSTask(SoapCardsInitialize3DSListener listener,
			String cardId) {
		this.listener = listener;
		this.cardId = cardId;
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
		return soapEngine.cardsInitialize3DS(cardId);
	}

	@Override
	protected void onPostExecute(SoapEngineResponse response) {
		listener.onTaskEnd();
		if (!isCanceled) {
			// The cast happens only when the result will be used, so a cancelled run never casts.
			CardsInitialize3DSSoapEngineResponse cardsResponse = (CardsInitialize3DSSoapEngineResponse) response;

			switch (cardsResponse.getStatus()) {
			case 5:
				listener.onStatusSessionExpired();
				break;
			case 3:
				listener.onStatusCardNotFound();
				break;
			case 2:
				listener.onStatusFail();
				break;
			case 6:
				listener.onStatusCardNotFromPoland();
				break;
			// Statuses 7, 721 and 722 all lead to the same onStatusPermissionDanied callback.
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
				// This is the only branch that reads fields from the typed response; it hands the
				// payment id and the page content to the listener.
				listener.onStatusOk(cardsResponse.getPaymentId(),
						cardsResponse.getPageContent());
				break;
			default:
				listener.onUnexpectedError();
				break;
			}
		}
	}
}
