/*
 * Callbacks for a check call: a typed success, a phone-not-found outcome and the shared lifecycle
 * and error callbacks, with a nested listener for the session token call.
 */
package pl.tallatia.cofinapp.module.api.interfaces.CofApiListeners;

import pl.tallatia.cofinapp.module.api.interfaces.SimpleListener;
import pl.tallatia.cofinapp.module.api.response.CofApiResponses.CheckResponse;
import pl.tallatia.cofinapp.module.api.response.CofApiResponses.PutGetSessionTokenResponse;

public interface CheckListener extends SimpleListener {
    void onSuccess(CheckResponse response);
    void onPhoneNotFound();

    interface PutGetSessionTokenListener extends SimpleListener {
        void onSuccess(PutGetSessionTokenResponse response);
    }
}
