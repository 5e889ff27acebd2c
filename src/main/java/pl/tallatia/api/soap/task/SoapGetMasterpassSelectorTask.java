/*
 * Requests a Masterpass selector link in the background and reports the result to a
 * SoapGetMasterpassSelectorListener. The data object is kept as given, and its callback URL,
 * partner id, currency and shopping cart are read inside doInBackground. onPostExecute then
 * signals the end and dispatches on the status code unless cancelTask was called after start.
 */
package pl.tallatia.api.soap.task;

import android.os.AsyncTask;

import pl.tallatia.api.soap.GetMasterpassSelectorLinkSoapEngineResponse;
import pl.tallatia.api.soap.SoapEngine;
import pl.tallatia.api.soap.SoapEngineResponse;
import pl.tallatia.api.soap.data.SoapGetMasterpassSelectorData;
import pl.tallatia.api.soap.engine.TallatiaApiEngine;
import pl.tallatia.api.soap.listener.SoapGetMasterpassSelectorListener;

public class SoapGetMasterpassSelectorTask extends AsyncTask<Void,Void,SoapEngineResponse> {
        /**
         * Held by reference. Its getters run on the background thread in doInBackground, so
         * changes made to it before then are sent.
         */
        private SoapGetMasterpassSelectorData data;
        private SoapEngine soapEngine = TallatiaApiEngine.getSoapEngine();
        private SoapGetMasterpassSelectorListener listener;
        private boolean isCanceled = false;
        public SoapGetMasterpassSelectorTask (SoapGetMasterpassSelectorListener listener,SoapGetMasterpassSelectorData data) {
            this.listener = listener;
            this.data = data;
        }
    
        public void cancelTask() {
            isCanceled = true;
        }
    
        @Override
        public void onPreExecute() {
            // Because the flag is cleared here, only a cancelTask() made after execute()
            // suppresses the status callbacks.
            isCanceled = false;
            listener.onTaskStart();
        }
    
        @Override
        protected SoapEngineResponse doInBackground(Void... params) {
            return soapEngine.getMasterpassSelectorLink(this.data.getCallbackUrl(),this.data.getPartnerId(),this.data.getCurrency(),this.data.getShoppingCart());
        }
    
        @Override
        protected void onPostExecute(SoapEngineResponse result) {
            listener.onTaskEnd();
            if (!isCanceled) {
                switch (result.getStatus()) {
                    // Only status 1 casts the response to
                    // GetMasterpassSelectorLinkSoapEngineResponse, so the engine must return that
                    // type on success. Codes 2 and 3 go to their own callbacks without a cast, and
                    // any other code calls onUnexpectedError.
                    case 1:
                        listener.onStatusOk((GetMasterpassSelectorLinkSoapEngineResponse) result);
                        break;
                    case 2:
                        listener.onStatusError();
                        break;
                    case 3:
                        listener.onStatusWrongPartnerId();
                        break;
                    default:
                        listener.onUnexpectedError();
                        break;
                }
            }
        }
}
