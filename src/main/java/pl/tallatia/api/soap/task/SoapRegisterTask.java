/*
 * Registers a new account off the UI thread and maps the server's status code to a
 * SoapRegisterListener callback. The SoapRegisterData object is held by reference and read in
 * doInBackground. There, its email, phone, names, mailing flag, birth date, gender and password go
 * to SoapEngine.register. onPreExecute and onPostExecute bracket the call with onTaskStart and
 * onTaskEnd.
 */
package pl.tallatia.api.soap.task;

import android.os.AsyncTask;

import pl.tallatia.api.soap.SoapEngine;
import pl.tallatia.api.soap.SoapEngineResponse;
import pl.tallatia.api.soap.data.SoapRegisterData;
import pl.tallatia.api.soap.engine.TallatiaApiEngine;
import pl.tallatia.api.soap.listener.SoapRegisterListener;

public class SoapRegisterTask extends AsyncTask<Void, Void, SoapEngineResponse> {

    private SoapRegisterListener soapRegisterListener;
    /**
     * Taken from TallatiaApiEngine when the task is constructed.
     */
    private SoapEngine soapEngine = TallatiaApiEngine.getSoapEngine();
    private SoapRegisterData mData;
    private boolean isCanceled = false;

    public SoapRegisterTask(SoapRegisterListener registerListener, SoapRegisterData data) {
        this.soapRegisterListener = registerListener;
        this.mData = data;
    }

    public void cancelTask() {
        isCanceled = true;
    }

    @Override
    public void onPreExecute() {
        isCanceled = false;
        soapRegisterListener.onTaskStart();
    }

    @Override
    protected SoapEngineResponse doInBackground(Void... voids) {
        // Runs on the background thread, so mData must be non-null, and its getters are read here
        // rather than at construction.
        return soapEngine.register(mData.getEmail(), mData.getPhone(), mData.getFirstname(), mData.getLastname(), mData.isMailing(), mData.getBirthDate(), mData.getGender(), mData.getPassword());
    }

    @Override
    protected void onPostExecute(SoapEngineResponse registerSoapEngineResponse) {
        soapRegisterListener.onTaskEnd();
        // A cancelTask() made after execute() skips every status callback below, though onTaskEnd
        // above has already run.
        if (!isCanceled) {
            // Codes 1 to 9 each have their own callback. Status 0, negative values and anything
            // above 9 call onUnexpectedError.
            switch (registerSoapEngineResponse.getStatus()) {
                case 1:
                    soapRegisterListener.onStatusOk();
                    break;
                case 2:
                    soapRegisterListener.onStatusEmailAlreadyInDb();
                    break;
                case 3:
                    soapRegisterListener.onStatusInvalidEmailFormat();
                    break;
                case 4:
                    soapRegisterListener.onStatusCardAlreadyInDb();
                    break;
                case 5:
                    soapRegisterListener.onStatusInvalidCardNumber();
                    break;
                case 6:
                    soapRegisterListener.onStatusInvalidPartnerId();
                    break;
                case 7:
                    soapRegisterListener.onStatusPlatformDenied();
                    break;
                case 8:
                    soapRegisterListener.onStatusRequiredFieldMissing();
                    break;
                case 9:
                    soapRegisterListener.onStatusPasswordToEasy();
                    break;
                default:
                    soapRegisterListener.onUnexpectedError();
                    break;
            }
        }
    }

}
