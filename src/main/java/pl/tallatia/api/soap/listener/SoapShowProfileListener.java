/*
 * Callbacks for reading the profile. onStatusOk receives a TallatiaApiShowProfileResult, and the
 * other five callbacks take no arguments.
 */
package pl.tallatia.api.soap.listener;

import pl.tallatia.api.soap.data.result.TallatiaApiShowProfileResult;

public interface SoapShowProfileListener {

	void onStatusOk(TallatiaApiShowProfileResult showProfileResult);

	void onStatusSessionExpired();

	void onStatusCouldNotGetData();

	void onUnexpectedError();

	void onTaskStart();

	void onTaskEnd();

}
