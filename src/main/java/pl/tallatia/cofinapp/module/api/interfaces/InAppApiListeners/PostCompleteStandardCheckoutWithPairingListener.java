/*
 * Callback contract for completing a standard checkout with pairing: success delivers the parsed
 * response, and an expired session is signalled through a separate callback.
 */
package pl.tallatia.cofinapp.module.api.interfaces.InAppApiListeners;

import pl.tallatia.cofinapp.module.api.interfaces.SimpleListener;
import pl.tallatia.cofinapp.module.api.response.InAppApiResponses.PostCompleteStandardCheckoutWithPairingResponse;

public interface PostCompleteStandardCheckoutWithPairingListener extends SimpleListener {
    void onSuccess(PostCompleteStandardCheckoutWithPairingResponse postCompleteStandardCheckoutWithPairingResponse);

    void onSessionExpired();
}
