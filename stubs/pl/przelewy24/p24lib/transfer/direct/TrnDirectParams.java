/*
 * Stand-in for Przelewy24's p24lib (pl.przelewy24.p24lib.transfer.direct.TrnDirectParams, not
 * served): a direct transfer of one transaction, in the sandbox or not.
 */
package pl.przelewy24.p24lib.transfer.direct;

import java.io.Serializable;

public class TrnDirectParams implements Serializable {

    private final TransactionParams transactionParams;

    private TrnDirectParams(TransactionParams transactionParams) {
        this.transactionParams = transactionParams;
    }

    public static TrnDirectParams create(TransactionParams transactionParams) {
        return new TrnDirectParams(transactionParams);
    }

    /** The stand-in has no separate sandbox: both answer the same way. */
    public TrnDirectParams setSandbox(boolean sandbox) {
        return this;
    }

    public TransactionParams getTransactionParams() {
        return transactionParams;
    }
}
