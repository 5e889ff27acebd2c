/*
 * Adapts the API engine's callbacks for starting a 3DS2 authentication to the UI-side
 * Authentication3DSListener. init3ds2Authentication sends the request through ApiEngine with this
 * object as the engine listener. Each engine callback is then forwarded one-to-one to the stored
 * listener. The engine's start and end callbacks become show and hide progress-bar calls, and
 * errors lose their response status on the way.
 */
package pl.tallatia.cofinapp.module.ui.cofMain.authentication.threeds2.init;

import pl.tallatia.cofinapp.module.api.core.ApiEngine;
import pl.tallatia.cofinapp.module.api.core.ApiStatus;
import pl.tallatia.cofinapp.module.api.interfaces.CofApiListeners.PostInitialize3DS2AuthenticationListener;
import pl.tallatia.cofinapp.module.api.request.CofRequests.PostInitialize3DS2AuthenticationRequest;

public class Authentication3DS2 implements PostInitialize3DS2AuthenticationListener {

    private final Authentication3DSListener authentication3dsListener;

    /**
     * Every callback calls this listener, so it must be non-null before the first engine response
     * arrives.
     */
    public Authentication3DS2(Authentication3DSListener listener) {
        this.authentication3dsListener = listener;
    }

    public void init3ds2Authentication(PostInitialize3DS2AuthenticationRequest request) {
        // Results arrive later through the overrides below, not as a return value.
        ApiEngine.initialize3DSAuthentication(request, this);
    }

    @Override
    public void onFrictionless(String authenticationId) {
        authentication3dsListener.onFrictionless(authenticationId);
    }

    @Override
    public void on3DSMethodFlow(String authenticationId) {
        authentication3dsListener.on3DSMethodFlow(authenticationId);
    }

    @Override
    public void onChallenge(String authenticationId, String challengeHtmlFormBase64) {
        authentication3dsListener.onChallenge(authenticationId, challengeHtmlFormBase64);

    }

    @Override
    public void on3DS2NotSupported() {
        authentication3dsListener.on3DS2NotSupported();
    }

    @Override
    public void onStart() {
        authentication3dsListener.onShowProgressBar();
    }

    @Override
    public void onCardRefused() {
        authentication3dsListener.onCardRefused();
    }

    @Override
    public void onError(ApiStatus.RESPONSE_STATUS responseStatus, String message) {
        // Only the message reaches the UI listener; the responseStatus argument is dropped.
        authentication3dsListener.onError(message);
    }

    @Override
    public void onUnknownError() {
        authentication3dsListener.onUnknownError();
    }

    @Override
    public void onResponseFailure() {
        authentication3dsListener.onResponseFailure();
    }

    @Override
    public void onEnd() {
        authentication3dsListener.onHideProgressBar();
    }
}
