/*
 * Callback contract for fetching a session token; unlike the other listeners here it has only a
 * success callback and no session-expired callback.
 */
package pl.tallatia.cofinapp.module.api.interfaces.InAppApiListeners;

import pl.tallatia.cofinapp.module.api.interfaces.SimpleListener;
import pl.tallatia.cofinapp.module.api.response.InAppApiResponses.PostGetSessionTokenResponse;

public interface PostGetSessionTokenListener extends SimpleListener {
    void onSuccess(PostGetSessionTokenResponse postGetSessionTokenResponse);
}
