/*
 * Loads pending transactions off the UI thread and maps the response status to
 * SoapGetPendingTransactionsListener callbacks. The engine comes from TallatiaApiEngine at
 * construction. onPreExecute clears the cancel flag and signals start, and doInBackground calls
 * getPendingTransactions with no arguments. onPostExecute calls onTaskEnd before checking the
 * flag.
 */
package pl.tallatia.api.soap.task;

import android.os.AsyncTask;

import pl.tallatia.api.soap.GetPendingTransactionsSoapEngineResponse;
import pl.tallatia.api.soap.SoapEngine;
import pl.tallatia.api.soap.data.result.TallatiaApiGetPendingTransactionsResult;
import pl.tallatia.api.soap.engine.TallatiaApiEngine;
import pl.tallatia.api.soap.listener.SoapGetPendingTransactionsListener;

public class SoapGetPendingTransactionsTask extends AsyncTask<Void, Void, GetPendingTransactionsSoapEngineResponse> {

    private SoapGetPendingTransactionsListener soapGetPendingTransactionsListener;
    private SoapEngine soapEngine;
    private boolean isCanceled = false;

    public SoapGetPendingTransactionsTask(SoapGetPendingTransactionsListener soapGetPendingTransactionsListener) {
        this.soapGetPendingTransactionsListener = soapGetPendingTransactionsListener;
        this.soapEngine = TallatiaApiEngine.getSoapEngine();
    }

    /**
     * Sets the flag read in onPostExecute; the network call itself is not stopped.
     */
    public void cancelTask() {
        isCanceled = true;
    }

    @Override
    public void onPreExecute() {
        isCanceled = false;
        soapGetPendingTransactionsListener.onTaskStart();
    }

    @Override
    protected GetPendingTransactionsSoapEngineResponse doInBackground(Void... strings) {
        return soapEngine.getPendingTransactions();
    }

    @Override
    protected void onPostExecute(GetPendingTransactionsSoapEngineResponse getPendingTransactionsSoapEngineResponse) {
        // Called before the flag check, so it runs after every completed execution, cancelled or
        // not.
        soapGetPendingTransactionsListener.onTaskEnd();
        if (!isCanceled) {
            switch (getPendingTransactionsSoapEngineResponse.getStatus()) {
                // Status 1 wraps the response in TallatiaApiGetPendingTransactionsResult and
                // passes on its pending transactions. Status 0 calls
                // onStatusNoPendingTransactions, 5 calls onStatusSessionExpired, and any other
                // value, for example 2, calls onUnexpectedError.
                case 1:
                    TallatiaApiGetPendingTransactionsResult result = new TallatiaApiGetPendingTransactionsResult(getPendingTransactionsSoapEngineResponse);
                    soapGetPendingTransactionsListener.onStatusOk(result.getPendingTransactions());
                    break;
                case 5:
                    soapGetPendingTransactionsListener.onStatusSessionExpired();
                    break;
                case 0:
                    soapGetPendingTransactionsListener.onStatusNoPendingTransactions();
                    break;
                default:
                    soapGetPendingTransactionsListener.onUnexpectedError();
                    break;

            }
        }


    }
}
