/*
 * Calls SoapEngine.setDeviceToken on a background thread and gives the raw response to a
 * SoapTaskListener. onPreExecute signals start, and onPostExecute passes the response on without
 * reading its status.
 */
package pl.tallatia.api.soap.task;

import android.os.AsyncTask;

import pl.tallatia.api.soap.SoapEngine;
import pl.tallatia.api.soap.SoapEngineResponse;
import pl.tallatia.api.soap.listener.SoapTaskListener;

public class SoapSetDeviceTokenTask extends AsyncTask<Void, Void, SoapEngineResponse> {

    private SoapEngine soapEngine;

    private SoapTaskListener soapTaskListener;

    private boolean isCanceled = false;

    public SoapSetDeviceTokenTask(SoapEngine soapEngine, SoapTaskListener soapTaskListener) {
        this.soapEngine = soapEngine;
        this.soapTaskListener = soapTaskListener;
    }

    public void cancelTask() {
        isCanceled = true;
    }

    @Override
    public void onPreExecute() {
        isCanceled = false;
        soapTaskListener.onTaskStart();
    }

    @Override
    protected SoapEngineResponse doInBackground(Void... strings) {
        // Takes no arguments; this task adds nothing to the request beyond the engine it was
        // constructed with.
        return soapEngine.setDeviceToken();
    }

    @Override
    protected void onPostExecute(SoapEngineResponse soapEngineResponse) {
        soapTaskListener.onTaskEnd(soapEngineResponse);
    }

}
