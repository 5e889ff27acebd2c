package pl.tallatia.cofinapp.module.ui.cofMain.authentication.threeds2.init;

/**
 * UI-side outcomes of starting 3DS2: frictionless, method flow, challenge, not supported, card
 * refused, the error cases and progress visibility.
 */
public interface Authentication3DSListener {

    void onFrictionless(String otp);

    void on3DSMethodFlow(String url3DSAcs);

    void onChallenge(String urlAcs, String creq);

    void on3DS2NotSupported();

    void onCardRefused();

    void onError(String message);

    void onUnknownError();

    void onResponseFailure();

    void onShowProgressBar();

    void onHideProgressBar();
}
