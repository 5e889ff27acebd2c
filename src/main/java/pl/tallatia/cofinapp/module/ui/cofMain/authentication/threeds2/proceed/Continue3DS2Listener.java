package pl.tallatia.cofinapp.module.ui.cofMain.authentication.threeds2.proceed;

/**
 * Outcomes of continuing 3DS2. Unlike initialization, there are no method-flow, not-supported or
 * card-refused cases.
 */
public interface Continue3DS2Listener {

    void onFrictionless(String otp);

    void onChallenge(String urlAcs, String creq);

    void onError(String message);

    void onUnknownError();

    void onResponseFailure();

    void onShowProgressBar();

    void onHideProgressBar();
}
