package pl.tallatia.cofinapp.module.api.interfaces.CofApiListeners;

import pl.tallatia.cofinapp.module.api.interfaces.SimpleListener;

/**
 * The 3DS2 continuation ends in one of two ways: frictionless, with the authentication id, or a
 * challenge, with the authentication id and the Base64 challenge form.
 */
public interface PostContinue3DS2AuthenticationListener extends SimpleListener {

    void onFrictionless(String authenticationId);

    void onChallenge(String authenticationId, String challengeHtmlFormBase64);
}
