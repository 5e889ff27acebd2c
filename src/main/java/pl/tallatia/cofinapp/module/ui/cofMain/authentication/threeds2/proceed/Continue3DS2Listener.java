/*
 * UI-side receiver for continuing a 3DS2 authentication: a frictionless result or a Base64-encoded
 * challenge form, plus error and progress-bar callbacks.
 */
package pl.tallatia.cofinapp.module.ui.cofMain.authentication.threeds2.proceed;

public interface Continue3DS2Listener {

    void onFrictionless(String authenticationId);

    void onChallenge(String authenticationId, String challengeHtmlFormBase64);

    void onError(String message);

    void onUnknownError();

    void onResponseFailure();

    void onShowProgressBar();

    void onHideProgressBar();
}
