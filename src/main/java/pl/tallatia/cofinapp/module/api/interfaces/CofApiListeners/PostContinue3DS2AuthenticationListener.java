package pl.tallatia.cofinapp.module.api.interfaces.CofApiListeners;

import pl.tallatia.cofinapp.module.api.interfaces.SimpleListener;

/**
 * The 3DS2 continuation ends in one of two ways: frictionless, with a payment id, or a challenge,
 * with an ACS URL and CReq.
 */
public interface PostContinue3DS2AuthenticationListener extends SimpleListener {

    void onFrictionless(String paymentId);

    void onChallenge(String acsUrl, String creq);
}
