/*
 * Callback contract for completing pairing: the parsed pairing response goes to onSuccess, while
 * an expired session gets a separate callback.
 */
package pl.tallatia.cofinapp.module.api.interfaces.InAppApiListeners;

import pl.tallatia.cofinapp.module.api.interfaces.SimpleListener;
import pl.tallatia.cofinapp.module.api.response.InAppApiResponses.PostCompletePairingResponse;

public interface PostCompletePairingListener extends SimpleListener {
    void onSuccess(PostCompletePairingResponse postCompletePairingResponse);

    void onSessionExpired();
}
