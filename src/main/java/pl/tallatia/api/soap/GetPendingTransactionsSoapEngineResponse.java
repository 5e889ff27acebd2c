package pl.tallatia.api.soap;

import java.util.ArrayList;

public class GetPendingTransactionsSoapEngineResponse extends SoapEngineResponse {
    /**
     * Pending transactions retrieved successfully.
     */
    public static final int STATUS_OK = 1;
    /**
     * Session token has expired.
     */
    public static final int STATUS_SESSION_EXPIRED = 5;
    /**
     * Unexpected error.
     */
    public static final int STATUS_UNEXCEPTED_ERROR = 7;
    /**
     * No pending transactions were retrieved.
     */
    public static final int STATUS_NO_TRANSACTIONS = 0;

    /**
     * Public and created empty, so a response without transactions gives an empty list instead of
     * null.
     */
    public ArrayList<PendingTransaction> alPendingTransactions = new ArrayList<PendingTransaction>();

    /**
     * Returns list of pending transactions.
     *
     * @return List of {@link PendingTransaction}.
     */
    public ArrayList<PendingTransaction> getPendingTransactions() {
        // Returns the live list, not a copy.
        return alPendingTransactions;
    }
}
