/*
 * Success carries no data; failures come through SimpleListener.
 */
package pl.tallatia.cofinapp.module.api.interfaces.CofApiListeners;

import pl.tallatia.cofinapp.module.api.interfaces.SimpleListener;

public interface PutCheckAmountListener extends SimpleListener {
    void onSuccess();
}
