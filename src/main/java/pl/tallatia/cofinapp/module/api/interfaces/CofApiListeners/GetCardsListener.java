/*
 * Adds a typed success and a cannot-find-user outcome to SimpleListener's callbacks.
 */
package pl.tallatia.cofinapp.module.api.interfaces.CofApiListeners;

import pl.tallatia.cofinapp.module.api.interfaces.SimpleListener;
import pl.tallatia.cofinapp.module.api.response.CofApiResponses.GetCardsResponse;

public interface GetCardsListener extends SimpleListener {
    void onSuccess(GetCardsResponse response);
    void onCantFindUser();
}
