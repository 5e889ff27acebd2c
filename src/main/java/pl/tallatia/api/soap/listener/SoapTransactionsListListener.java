/*
 * Callbacks for listing transactions. onStatusOk receives an ArrayList of the nested
 * TransactionsListSoapEngineResponse.Transaction type, and the other five take no arguments.
 */
package pl.tallatia.api.soap.listener;

import java.util.ArrayList;

import pl.tallatia.api.soap.TransactionsListSoapEngineResponse;

public interface SoapTransactionsListListener {

	void onStatusOk(ArrayList<TransactionsListSoapEngineResponse.Transaction> transactions);

	void onStatusListEmpty();

	void onStatusSessionExpired();

	void onUnexpectedError();

	void onTaskStart();

	void onTaskEnd();

}
