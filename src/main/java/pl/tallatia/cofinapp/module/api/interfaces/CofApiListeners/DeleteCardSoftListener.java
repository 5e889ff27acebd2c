/*
 * Success carries no data; failures arrive through SimpleListener's callbacks.
 */
package pl.tallatia.cofinapp.module.api.interfaces.CofApiListeners;

import pl.tallatia.cofinapp.module.api.interfaces.SimpleListener;

public interface DeleteCardSoftListener extends SimpleListener {
    void onSuccess();
}
