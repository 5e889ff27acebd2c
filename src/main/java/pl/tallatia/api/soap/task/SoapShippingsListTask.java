/*
 * Fetches the user's shipping addresses in the background and reports them to a
 * SoapShippingsListListener. doInBackground calls shippingsList on the engine from
 * TallatiaApiEngine. onPostExecute signals the end; then, unless cancelTask was called after
 * start, it casts the response, logs its status and dispatches on it.
 */
package pl.tallatia.api.soap.task;

import android.os.AsyncTask;

import pl.tallatia.api.soap.ShippingsListSoapEngineResponse;
import pl.tallatia.api.soap.SoapEngine;
import pl.tallatia.api.soap.SoapEngineResponse;
import pl.tallatia.api.soap.engine.TallatiaApiEngine;
import pl.tallatia.api.soap.listener.SoapShippingsListListener;
import pl.tallatia.api.util.Log;

public class SoapShippingsListTask extends AsyncTask<Void, Void, SoapEngineResponse> {

    private SoapEngine soapEngine = TallatiaApiEngine.getSoapEngine();
    private SoapShippingsListListener soapShippingsListListener;
    private boolean isCanceled = false;

    public SoapShippingsListTask(SoapShippingsListListener soapShippingsListListener) {
        this.soapShippingsListListener = soapShippingsListListener;
    }

    public void cancelTask() {
        isCanceled = true;
    }

    @Override
    public void onPreExecute() {
        isCanceled = false;
        soapShippingsListListener.onTaskStart();
    }

    @Override
    protected SoapEngineResponse doInBackground(Void... voids) {
        return soapEngine.shippingsList();
    }

    @Override
    protected void onPostExecute(SoapEngineResponse shippingsListSoapEngineResponse) {
        soapShippingsListListener.onTaskEnd();
        if (!isCanceled) {
            // The cast happens before the switch, so the engine's response must be a
            // ShippingsListSoapEngineResponse for every status, not just 1.
            ShippingsListSoapEngineResponse result = (ShippingsListSoapEngineResponse) shippingsListSoapEngineResponse;
            // Appending "" turns the int status into the text passed to the project's Log.e.
            Log.e("SHIPPINGS LIST STATUS: ", shippingsListSoapEngineResponse.getStatus() + "");
            switch (shippingsListSoapEngineResponse.getStatus()) {
                // Status 1 passes result.getAddresses(), 2 calls onStatusError and 5 calls
                // onStatusUserNotFound. Any other code, such as 0, calls onUnexpectedError.
                case 1:
                    soapShippingsListListener.onStatusOk(result.getAddresses());
                    break;
                case 2:
                    soapShippingsListListener.onStatusError();
                    break;
                case 5:
                    soapShippingsListListener.onStatusUserNotFound();
                    break;
                default:
                    soapShippingsListListener.onUnexpectedError();
                    break;
            }
        }
    }
}
