/*
 * Base callbacks the more specific listeners extend: start and end hooks and three failure paths,
 * the last carrying an ApiStatus status and a message.
 */
package pl.tallatia.cofinapp.module.api.interfaces;

import pl.tallatia.cofinapp.module.api.core.ApiStatus;

public interface SimpleListener {
    void onStart();
    void onEnd();
    void onUnknownError();
    void onResponseFailure();
    void onError(ApiStatus.RESPONSE_STATUS errType,String message);
}
