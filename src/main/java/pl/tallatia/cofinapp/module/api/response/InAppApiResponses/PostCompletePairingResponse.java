package pl.tallatia.cofinapp.module.api.response.InAppApiResponses;

import com.google.gson.annotations.SerializedName;

import pl.tallatia.cofinapp.module.api.response.SimpleResponse;

/**
 * Answer to completing a pairing: the session token of the paired wallet.
 */
public class PostCompletePairingResponse extends SimpleResponse {

    /**
     * Null when the answer carries no sessionToken; check the status before storing it.
     */
    @SerializedName("sessionToken")
    String sessionToken;

    public String getSessionToken() {
        return sessionToken;
    }
}
