package pl.tallatia.cofinapp.module.api.interfaces.CofApiListeners;

import pl.tallatia.cofinapp.module.api.interfaces.SimpleListener;

public interface PostFinalize3DS2AuthenticationListener extends SimpleListener {

    /**
     * A completed 3DS2 flow yields the authentication id.
     */
    void onSuccess(String authenticationId);

    void onPaymentFailure();

}
