package pl.tallatia.cofinapp.module.api.interfaces.CofApiListeners;

import pl.tallatia.cofinapp.module.api.interfaces.SimpleListener;

/**
 * 3DS2 initialization has several exclusive outcomes: the card is refused, 3DS2 is not supported,
 * the method flow runs, the flow is frictionless, or a challenge is required.
 */
public interface PostInitialize3DS2AuthenticationListener extends SimpleListener {
    void onCardRefused();

    void on3DS2NotSupported();

    void on3DSMethodFlow(String threeDSMethodNotificationURL);
    
    void onFrictionless(String transactionID);

    void onChallenge(String acsUrl, String creq);
}
