/*
 * Alongside a typed success, splits card-adding failures into specific outcomes for number,
 * expiry, description and duplicates.
 */
package pl.tallatia.cofinapp.module.api.interfaces.CofApiListeners;

import pl.tallatia.cofinapp.module.api.interfaces.SimpleListener;
import pl.tallatia.cofinapp.module.api.response.CofApiResponses.PostCardsResponse;

public interface PostCardsListener extends SimpleListener {
    void onSuccess(PostCardsResponse response);
    void onInvalidCardNo();
    void onInvalidCardExp();
    void onInvalidCardDesc();
    void onCardAlreadyExists();
    /**
     * Redeclares SimpleListener.onUnknownError, so a single implementation serves both interfaces.
     */
    void onUnknownError();
    void onDescRequired();
}
