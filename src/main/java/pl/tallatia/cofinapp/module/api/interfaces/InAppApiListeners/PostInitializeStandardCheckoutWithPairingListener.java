/*
 * Callback contract for starting a standard checkout with pairing: the parsed response goes to
 * onSuccess, and an expired session has its own callback.
 */
package pl.tallatia.cofinapp.module.api.interfaces.InAppApiListeners;

import pl.tallatia.cofinapp.module.api.interfaces.SimpleListener;
import pl.tallatia.cofinapp.module.api.response.InAppApiResponses.PostInitializeStandardCheckoutWithPairingResponse;

public interface PostInitializeStandardCheckoutWithPairingListener extends SimpleListener {
    void onSuccess(PostInitializeStandardCheckoutWithPairingResponse postInitializeStandardCheckoutWithPairingResponse);

    void onSessionExpired();
}
