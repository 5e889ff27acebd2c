/*
 * A generic two-callback listener whose end hook receives the raw SoapEngineResponse rather than a
 * decoded status.
 */
package pl.tallatia.api.soap.listener;

import pl.tallatia.api.soap.SoapEngineResponse;

public interface SoapTaskListener {

	void onTaskStart();

	void onTaskEnd(SoapEngineResponse engineResponse);

}
