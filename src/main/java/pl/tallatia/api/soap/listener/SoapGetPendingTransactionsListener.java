/*
 * Callbacks for fetching pending transactions. Only onStatusOk carries data, an ArrayList of
 * PendingTransaction, and the other five take no arguments.
 */
package pl.tallatia.api.soap.listener;

import java.util.ArrayList;

import pl.tallatia.api.soap.PendingTransaction;

public interface SoapGetPendingTransactionsListener {

    void onStatusOk(ArrayList<PendingTransaction> pendingTransactions);

    void onStatusNoPendingTransactions();

    void onStatusSessionExpired();

    void onUnexpectedError();

    void onTaskStart();

    void onTaskEnd();

}
