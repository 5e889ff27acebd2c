/*
 * Callbacks for fetching a Masterpass selector link. onStatusOk receives the whole
 * GetMasterpassSelectorLinkSoapEngineResponse, and the other five take no arguments.
 */
package pl.tallatia.api.soap.listener;

import pl.tallatia.api.soap.GetMasterpassSelectorLinkSoapEngineResponse;

public interface SoapGetMasterpassSelectorListener {

    void onStatusOk(GetMasterpassSelectorLinkSoapEngineResponse engineResponse);

    void onStatusWrongPartnerId();

    void onStatusError();

    void onUnexpectedError();

    void onTaskStart();

    void onTaskEnd();

}
