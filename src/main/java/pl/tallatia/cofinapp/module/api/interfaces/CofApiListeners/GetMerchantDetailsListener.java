/*
 * Adds only a typed merchant-details success to the shared lifecycle and error callbacks.
 */
package pl.tallatia.cofinapp.module.api.interfaces.CofApiListeners;

import pl.tallatia.cofinapp.module.api.interfaces.SimpleListener;
import pl.tallatia.cofinapp.module.api.response.CofApiResponses.GetMerchantDetailsResponse;

public interface GetMerchantDetailsListener extends SimpleListener {
    void onSuccess(GetMerchantDetailsResponse response);
}
