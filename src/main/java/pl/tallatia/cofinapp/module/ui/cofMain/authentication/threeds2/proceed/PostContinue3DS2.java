/*
 * Forwards the API engine's callbacks for continuing a 3DS2 authentication to a
 * Continue3DS2Listener. init3ds2Authentication passes the continuation request to ApiEngine with
 * this object as listener. The engine's start and end callbacks become show and hide progress-bar
 * calls, and frictionless and challenge results pass straight through.
 */
package pl.tallatia.cofinapp.module.ui.cofMain.authentication.threeds2.proceed;

import pl.tallatia.cofinapp.module.api.core.ApiEngine;
import pl.tallatia.cofinapp.module.api.core.ApiStatus;
import pl.tallatia.cofinapp.module.api.interfaces.CofApiListeners.PostContinue3DS2AuthenticationListener;
import pl.tallatia.cofinapp.module.api.request.CofRequests.PostContinue3DS2AuthenticationRequest;

public class PostContinue3DS2 implements PostContinue3DS2AuthenticationListener {

    private final Continue3DS2Listener listener;

    public void init3ds2Authentication(PostContinue3DS2AuthenticationRequest request) {
        ApiEngine.continue3ds2Authentication(request, this);
    }

    /**
     * Every callback calls the listener passed here, so it must be non-null.
     */
    public PostContinue3DS2(Continue3DS2Listener listener) {
        this.listener = listener;
    }

    @Override
    public void onFrictionless(String authenticationId) {
        listener.onFrictionless(authenticationId);
    }
    @Override
    public void onChallenge(String authenticationId, String challengeHtmlFormBase64) {
        listener.onChallenge(authenticationId, challengeHtmlFormBase64);

    }

    @Override
    public void onStart() {
        listener.onShowProgressBar();
    }

    @Override
    public void onError(ApiStatus.RESPONSE_STATUS responseStatus, String message) {
        // The response status is dropped; the UI listener receives only the message.
        listener.onError(message);
    }

    @Override
    public void onUnknownError() {
        listener.onUnknownError();
    }

    @Override
    public void onResponseFailure() {
        listener.onResponseFailure();
    }

    @Override
    public void onEnd() {
        listener.onHideProgressBar();
    }
}
