/*
 * Five outcomes besides SimpleListener's: refusal, no 3DS2 support, a method flow, a frictionless
 * pass, or a challenge with its Base64 form.
 */
package pl.tallatia.cofinapp.module.api.interfaces.CofApiListeners;

import pl.tallatia.cofinapp.module.api.interfaces.SimpleListener;

public interface PostInitialize3DS2AuthenticationListener extends SimpleListener {
    void onCardRefused();

    void on3DS2NotSupported();

    void on3DSMethodFlow(String authenticationId);
    
    void onFrictionless(String authenticationId);

    void onChallenge(String authenticationId, String challengeHtmlFormBase64);
}
