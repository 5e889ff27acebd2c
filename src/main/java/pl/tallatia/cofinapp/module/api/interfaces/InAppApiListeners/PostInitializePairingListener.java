/*
 * Callback contract for starting pairing: the parsed response goes to onSuccess, and an expired
 * session has its own callback.
 */
package pl.tallatia.cofinapp.module.api.interfaces.InAppApiListeners;

import pl.tallatia.cofinapp.module.api.interfaces.SimpleListener;
import pl.tallatia.cofinapp.module.api.response.InAppApiResponses.PostInitializePairingResponse;

public interface PostInitializePairingListener extends SimpleListener {
    void onSuccess(PostInitializePairingResponse postInitializePairingResponse);

    void onSessionExpired();
}
