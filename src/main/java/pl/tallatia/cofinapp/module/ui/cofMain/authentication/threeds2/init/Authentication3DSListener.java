/*
 * UI-side receiver for the outcomes of starting a 3DS2 authentication: frictionless, method flow,
 * challenge with a Base64 HTML form, 3DS2 not supported, card refused, errors, and progress-bar
 * show and hide.
 */
package pl.tallatia.cofinapp.module.ui.cofMain.authentication.threeds2.init;

public interface Authentication3DSListener {

    void onFrictionless(String authenticationId);

    void on3DSMethodFlow(String authenticationId);

    void onChallenge(String authenticationId, String challengeHtmlFormBase64);

    void on3DS2NotSupported();

    void onCardRefused();

    void onError(String message);

    void onUnknownError();

    void onResponseFailure();

    void onShowProgressBar();

    void onHideProgressBar();
}
