/*
 * Success carries no data; three specific failures sit beside SimpleListener's callbacks.
 */
package pl.tallatia.cofinapp.module.api.interfaces.CofApiListeners;

import pl.tallatia.cofinapp.module.api.interfaces.SimpleListener;

public interface PutVerifyLightListener extends SimpleListener {
    void onSuccess();
    void onMethodNotSupported();
    void onCardIsAlreadyVerified();
    void onCardNotFound();
}
