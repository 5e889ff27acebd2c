/*
 * Callback contract for completing a connected checkout: the parsed response arrives through
 * onSuccess, and an expired session is reported through its own callback.
 */
package pl.tallatia.cofinapp.module.api.interfaces.InAppApiListeners;

import pl.tallatia.cofinapp.module.api.interfaces.SimpleListener;
import pl.tallatia.cofinapp.module.api.response.InAppApiResponses.PostCompleteConnectedCheckoutResponse;

public interface PostCompleteConnectedCheckoutListener extends SimpleListener {
    void onSuccess(PostCompleteConnectedCheckoutResponse postCompleteConnectedCheckoutResponse);

    void onSessionExpired();
}
