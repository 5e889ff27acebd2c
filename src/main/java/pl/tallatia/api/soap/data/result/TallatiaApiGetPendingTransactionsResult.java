/*
 * Reads the pending-transaction list from a GetPendingTransactionsSoapEngineResponse once, when
 * constructed, and returns it unchanged from getPendingTransactions.
 */
package pl.tallatia.api.soap.data.result;

import java.util.ArrayList;

import pl.tallatia.api.soap.GetPendingTransactionsSoapEngineResponse;
import pl.tallatia.api.soap.PendingTransaction;

public class TallatiaApiGetPendingTransactionsResult {

    private ArrayList<PendingTransaction> pendingTransactions;

    /**
     * The response is dereferenced at once, so passing null throws a NullPointerException here.
     */
    public TallatiaApiGetPendingTransactionsResult(GetPendingTransactionsSoapEngineResponse engineResponse) {
        pendingTransactions = engineResponse.getPendingTransactions();
    }

    public ArrayList<PendingTransaction> getPendingTransactions() {
        return pendingTransactions;
    }

}
