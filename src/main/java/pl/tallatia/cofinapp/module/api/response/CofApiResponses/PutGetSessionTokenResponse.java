package pl.tallatia.cofinapp.module.api.response.CofApiResponses;

import pl.tallatia.cofinapp.module.api.response.SimpleResponse;

/**
 * Card-on-file session token answer; only its status is read.
 */
public class PutGetSessionTokenResponse extends SimpleResponse {
}
