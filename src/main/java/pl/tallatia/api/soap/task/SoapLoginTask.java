/*
 * Logs a user in with a phone number and SMS code off the UI thread and reports the outcome
 * through a SoapLoginListener. onPreExecute writes the phone and code from SoapLoginData into the
 * engine, and doInBackground then calls login() with no arguments. onPostExecute signals the end
 * and dispatches on the status unless cancelTask was called after start.
 */
package pl.tallatia.api.soap.task;

import android.os.AsyncTask;

import pl.tallatia.api.soap.LoginSoapEngineResponse;
import pl.tallatia.api.soap.SoapEngine;
import pl.tallatia.api.soap.SoapEngineResponse;
import pl.tallatia.api.soap.data.SoapLoginData;
import pl.tallatia.api.soap.engine.TallatiaApiEngine;
import pl.tallatia.api.soap.listener.SoapLoginListener;

public class SoapLoginTask extends AsyncTask<Void, Void, SoapEngineResponse> {

    private SoapEngine soapEngine;
    private SoapLoginData loginData;
    private SoapLoginListener soapLoginListener;

    private boolean isCanceled = false;

    public SoapLoginTask(SoapLoginListener soapLoginListener, SoapLoginData loginData) {
        this.soapLoginListener = soapLoginListener;
        // Obtained from TallatiaApiEngine when the task is constructed.
        this.soapEngine = TallatiaApiEngine.getSoapEngine();
        this.loginData = loginData;
    }

    public void cancelTask() {
        isCanceled = true;
    }

    @Override
    public void onPreExecute() {
        isCanceled = false;
        // These setters run on the UI thread, and AsyncTask starts doInBackground only after
        // onPreExecute returns, so the engine already holds this phone and code when login() is
        // called. The code goes in through setSmsToken.
        soapEngine.setPhone(loginData.getPhone());
        soapEngine.setSmsToken(loginData.getCode());
        soapLoginListener.onTaskStart();
    }

    @Override
    protected SoapEngineResponse doInBackground(Void... strings) {
        return soapEngine.login();
    }

    @Override
    protected void onPostExecute(SoapEngineResponse result) {
        soapLoginListener.onTaskEnd();
        if (!isCanceled) {

            // The cast requires login() to return a LoginSoapEngineResponse. Status 8 has no case,
            // so it reaches default and calls onUnexpectedError, as does any other unlisted code.
            switch (((LoginSoapEngineResponse) result).getStatus()) {
                case 1:
                	soapLoginListener.onStatusOk();
                	break;
                case 2:
                    soapLoginListener.onStatusInvalidCode();
                    break;
                case 3:
                    soapLoginListener.onStatusAccountSuspended();
                    break;
                case 4:
                    soapLoginListener.onStatusNoUserWithSuchPhone();
                    break;
                case 5:
                    soapLoginListener.onStatusMobileAccesDisabled();
                    break;
                case 6:
                    soapLoginListener.onStatusInvalidPartnerId();
                    break;
                case 7:
                    soapLoginListener.onStatusPlatformDenied();
                    break;
                case 9:
                    soapLoginListener.onStatusAppDeprecated();
                    break;
                default:
                    soapLoginListener.onUnexpectedError();
                    break;
            }
        }
    }
}
