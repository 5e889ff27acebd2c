/*
 * Success carries no data; every other outcome comes through SimpleListener.
 */
package pl.tallatia.cofinapp.module.api.interfaces.CofApiListeners;

import pl.tallatia.cofinapp.module.api.interfaces.SimpleListener;

public interface DeleteCardHardListener extends SimpleListener {
    void onSuccess();
}
