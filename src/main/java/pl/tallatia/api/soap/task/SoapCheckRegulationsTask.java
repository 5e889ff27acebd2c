/*
 * Runs the engine's sendCheckRegulations request for a phone number on a background thread. Unlike
 * the tasks that return the engine's result directly, doInBackground catches any exception, prints
 * it and returns null, which onPostExecute turns into onUnexpectedError. Status 1 leads to
 * onStatusOk, 2 to onStatusUserNotExists, and anything else to onUnexpectedError.
 */
package pl.tallatia.api.soap.task;

import android.os.AsyncTask;

import pl.tallatia.api.soap.CheckRegulationsSoapEngineResponse;
import pl.tallatia.api.soap.SoapEngine;
import pl.tallatia.api.soap.engine.TallatiaApiEngine;
import pl.tallatia.api.soap.listener.SoapCheckRegulationsListener;

public class SoapCheckRegulationsTask extends
		AsyncTask<Void, Void, CheckRegulationsSoapEngineResponse> {

	private SoapCheckRegulationsListener listener;

	private SoapEngine soapEngine = TallatiaApiEngine.getSoapEngine();

	private String phone;

	private boolean isCanceled = false;

	public SoapCheckRegulationsTask(SoapCheckRegulationsListener listener,
			String phone) {
		this.listener = listener;
		this.phone = phone;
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
	protected CheckRegulationsSoapEngineResponse doInBackground(Void... params) {
		try {
			return soapEngine.sendCheckRegulations(phone);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	protected void onPostExecute(CheckRegulationsSoapEngineResponse response) {
		listener.onTaskEnd();

		if (!isCanceled) {
			// the request failed with an exception
			if (response == null) {
				// A null returned by sendCheckRegulations itself also lands here, not only a
				// caught exception.
				listener.onUnexpectedError();
				return;
			}
			switch (response.getStatus()) {
			case 2:
				listener.onStatusUserNotExists();
				break;

			case 1:
				listener.onStatusOk();
				break;

			default:
				listener.onUnexpectedError();
				break;
			}
		}
	}
}
