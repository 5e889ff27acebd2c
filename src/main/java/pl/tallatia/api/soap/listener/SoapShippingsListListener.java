/*
 * Callbacks for listing shipping addresses. Only onStatusOk carries data, an ArrayList of Address,
 * and the other five take none.
 */
package pl.tallatia.api.soap.listener;

import java.util.ArrayList;

import pl.tallatia.api.soap.Address;

public interface SoapShippingsListListener {
	
	void onStatusOk(ArrayList<Address> addresses); 

	void onStatusUserNotFound();

	void onStatusError();

	void onUnexpectedError();

	void onTaskStart();

	void onTaskEnd();
}
