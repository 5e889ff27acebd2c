/*
 * Adds a typed payment success plus not-found and invalid-CVC outcomes to SimpleListener's
 * callbacks.
 */
package pl.tallatia.cofinapp.module.api.interfaces.CofApiListeners;

import pl.tallatia.cofinapp.module.api.interfaces.SimpleListener;
import pl.tallatia.cofinapp.module.api.response.CofApiResponses.PostPaymentResponse;

public interface PostPaymentListener extends SimpleListener {
    void onSuccess(PostPaymentResponse response);
    void onNotFound();
    void onErrorInvalidCvc();
}
