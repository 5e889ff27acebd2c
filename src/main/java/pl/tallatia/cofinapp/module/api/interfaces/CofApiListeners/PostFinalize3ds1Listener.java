/*
 * Adds only a typed 3DS1 finalize success to the shared lifecycle and error callbacks.
 */
package pl.tallatia.cofinapp.module.api.interfaces.CofApiListeners;

import pl.tallatia.cofinapp.module.api.interfaces.SimpleListener;
import pl.tallatia.cofinapp.module.api.response.CofApiResponses.PostFinalize3ds1Response;

public interface PostFinalize3ds1Listener extends SimpleListener {
    void onSuccess(PostFinalize3ds1Response response);
}
