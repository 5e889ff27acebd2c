/*
 * Callback contract for starting a connected checkout, with three outcomes: a parsed response on
 * success, a user who is not yet paired, or an expired session.
 */
package pl.tallatia.cofinapp.module.api.interfaces.InAppApiListeners;

import pl.tallatia.cofinapp.module.api.interfaces.SimpleListener;
import pl.tallatia.cofinapp.module.api.request.InAppRequests.PostInitializeConnectedCheckoutRequest;
import pl.tallatia.cofinapp.module.api.response.InAppApiResponses.PostInitializeConnectedCheckoutResponse;

public interface PostInitializeConnectedCheckoutListener extends SimpleListener {
    void onSuccess(PostInitializeConnectedCheckoutResponse postInitializeConnectedCheckoutResponse);

    /**
     * Receives the request that was sent instead of a response, so the handler still has that
     * request's data to act on.
     */
    void onUserNotPaired(PostInitializeConnectedCheckoutRequest postInitializeConnectedCheckoutRequest);

    void onSessionExpired();
}
