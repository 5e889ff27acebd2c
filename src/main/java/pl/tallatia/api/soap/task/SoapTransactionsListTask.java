/*
 * Loads a page of transactions for a channel in the background and reports it to a
 * SoapTransactionsListListener. The channel, offset and limit are fixed in the constructor and
 * passed to transactionsList in doInBackground. onPostExecute signals the end; then, unless
 * cancelTask was called after start, it casts the response and dispatches on its status.
 */
package pl.tallatia.api.soap.task;

import android.os.AsyncTask;

import pl.tallatia.api.soap.SoapEngine;
import pl.tallatia.api.soap.SoapEngineResponse;
import pl.tallatia.api.soap.TransactionsListSoapEngineResponse;
import pl.tallatia.api.soap.engine.TallatiaApiEngine;
import pl.tallatia.api.soap.listener.SoapTransactionsListListener;

public class SoapTransactionsListTask extends AsyncTask<Void, Void, SoapEngineResponse> {

    private SoapEngine soapEngine = TallatiaApiEngine.getSoapEngine();
    private SoapTransactionsListListener soapTransactionsListListener;
    private String mChannel;
    /**
     * Offset and limit go to the engine unchanged and no bounds check is done here, so the caller
     * chooses the page.
     */
    private int mOffset;
    private int mLimit;
    private boolean isCanceled = false;

    public SoapTransactionsListTask(SoapTransactionsListListener soapTransactionsListListener, String channel, int offset, int limit) {
        this.soapTransactionsListListener = soapTransactionsListListener;
        mChannel = channel;
        mOffset = offset;
        mLimit = limit;
    }

    public void cancelTask() {
        isCanceled = true;
    }

    @Override
    public void onPreExecute() {
        isCanceled = false;
        soapTransactionsListListener.onTaskStart();
    }

    @Override
    protected SoapEngineResponse doInBackground(Void... voids) {
        return soapEngine.transactionsList(mChannel, mOffset, mLimit);
    }

    @Override
    protected void onPostExecute(SoapEngineResponse transactionsListSoapEngineResponse) {
        soapTransactionsListListener.onTaskEnd();
        if (!isCanceled) {
            // The cast comes before the switch, so the engine must return a
            // TransactionsListSoapEngineResponse for every status.
            TransactionsListSoapEngineResponse result = (TransactionsListSoapEngineResponse) transactionsListSoapEngineResponse;
            switch (result.getStatus()) {
                // Status 1 passes getTransactions(), 0 calls onStatusListEmpty and 5 calls
                // onStatusSessionExpired. Any other code, for example 2, calls onUnexpectedError.
                case 1:
                    soapTransactionsListListener.onStatusOk(result.getTransactions());
                    break;
                case 0:
                    soapTransactionsListListener.onStatusListEmpty();
                    break;
                case 5:
                    soapTransactionsListListener.onStatusSessionExpired();
                    break;
                default:
                    soapTransactionsListListener.onUnexpectedError();
                    break;
            }
        }
    }
}
