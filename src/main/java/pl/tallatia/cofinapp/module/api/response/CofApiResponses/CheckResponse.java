package pl.tallatia.cofinapp.module.api.response.CofApiResponses;

import pl.tallatia.cofinapp.module.api.response.SimpleResponse;

/**
 * Adds named status codes to SimpleResponse for callers comparing a returned status, with no
 * fields of its own.
 */
public class CheckResponse extends SimpleResponse
{
    public static final int STATUS_OK = 1;
    public static final int STATUS_PHONE_NOT_FOUND = 2;
    public static final int STATUS_INVALID_PARTNER_ID = 721;
}
