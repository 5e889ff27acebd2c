/*
 * Requests the user profile in the background and maps the response status to
 * SoapShowProfileListener callbacks. The engine comes from TallatiaApiEngine at construction.
 * onPreExecute clears the cancel flag and signals start. onPostExecute signals the end, then casts
 * the response and dispatches on it, unless cancelTask was called after start.
 */
package pl.tallatia.api.soap.task;

import android.os.AsyncTask;

import pl.tallatia.api.soap.ShowProfileSoapEngineResponse;
import pl.tallatia.api.soap.SoapEngine;
import pl.tallatia.api.soap.SoapEngineResponse;
import pl.tallatia.api.soap.data.result.TallatiaApiShowProfileResult;
import pl.tallatia.api.soap.engine.TallatiaApiEngine;
import pl.tallatia.api.soap.listener.SoapShowProfileListener;

/**
 * Loads the user's profile and delivers it as a TallatiaApiShowProfileResult.
 */
public class SoapShowProfileTask extends AsyncTask<Void, Void, SoapEngineResponse> {

    private SoapEngine soapEngine = TallatiaApiEngine.getSoapEngine();
    private SoapShowProfileListener soapShowProfileListener;
    private boolean isCanceled = false;

    public SoapShowProfileTask(SoapShowProfileListener soapShowProfileListener) {
        this.soapShowProfileListener = soapShowProfileListener;
    }

    public void cancelTask() {
        isCanceled = true;
    }

    @Override
    public void onPreExecute() {
        isCanceled = false;
        soapShowProfileListener.onTaskStart();
    }

    @Override
    protected SoapEngineResponse doInBackground(Void... voids) {
        return soapEngine.showProfile();
    }

    @Override
    protected void onPostExecute(SoapEngineResponse showProfileSoapEngineResponse) {
        soapShowProfileListener.onTaskEnd();
        if (!isCanceled) {
            // The cast comes before the switch, so showProfile() must return a
            // ShowProfileSoapEngineResponse whatever the status.
            ShowProfileSoapEngineResponse result = (ShowProfileSoapEngineResponse) showProfileSoapEngineResponse;
            switch (showProfileSoapEngineResponse.getStatus()) {
                case 1:

                    // Copies eight fields (phone, email, first and last name, limit, street, city
                    // and zip code) into the result in the order its constructor takes them.
                    TallatiaApiShowProfileResult pr = new TallatiaApiShowProfileResult(result.getPhone(), result.getEmail(), result.getFirstName(), result.getLastName(), result.getLimit(), result.getStreet(), result.getCity(), result.getZipCode());
                    soapShowProfileListener.onStatusOk(pr);
                    break;
                case 2:
                    // Status 2 calls onStatusCouldNotGetData and 5 calls onStatusSessionExpired.
                    // Any code other than 1, 2 and 5 falls to onUnexpectedError.
                    soapShowProfileListener.onStatusCouldNotGetData();
                    break;
                case 5:
                    soapShowProfileListener.onStatusSessionExpired();
                    break;
                default:
                    soapShowProfileListener.onUnexpectedError();
                    break;
            }
        }
    }
}
