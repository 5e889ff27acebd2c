/*
 * Adds only a typed 3DS1 init success to SimpleListener's callbacks.
 */
package pl.tallatia.cofinapp.module.api.interfaces.CofApiListeners;

import pl.tallatia.cofinapp.module.api.interfaces.SimpleListener;
import pl.tallatia.cofinapp.module.api.response.CofApiResponses.PostInit3ds1Response;

public interface PostInit3ds1Listener extends SimpleListener {
    void onSuccess(PostInit3ds1Response response);
}
