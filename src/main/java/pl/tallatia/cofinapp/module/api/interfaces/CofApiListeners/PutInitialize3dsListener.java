/*
 * Adds only a typed 3DS initialize success to SimpleListener's callbacks.
 */
package pl.tallatia.cofinapp.module.api.interfaces.CofApiListeners;

import pl.tallatia.cofinapp.module.api.interfaces.SimpleListener;
import pl.tallatia.cofinapp.module.api.response.CofApiResponses.PutInitialize3dsResponse;

public interface PutInitialize3dsListener extends SimpleListener {
    void onSuccess(PutInitialize3dsResponse response);
}
