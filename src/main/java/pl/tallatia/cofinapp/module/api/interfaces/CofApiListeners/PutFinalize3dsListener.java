/*
 * Beside a typed success, splits 3DS finalize failures into missing card, bad payment id, already
 * verified and invalid card.
 */
package pl.tallatia.cofinapp.module.api.interfaces.CofApiListeners;

import pl.tallatia.cofinapp.module.api.interfaces.SimpleListener;
import pl.tallatia.cofinapp.module.api.response.CofApiResponses.PutFinalize3dsResponse;

public interface PutFinalize3dsListener extends SimpleListener {
    void onSuccess(PutFinalize3dsResponse response);
    void onCantFindCard();
    void onInvalidPaymentId();
    void onCardIsAlreadyVerified();
    void onInvalidCard();
}
