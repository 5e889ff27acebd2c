package pl.tallatia.cofinapp.module.api.request.CofRequests;

import com.google.gson.annotations.SerializedName;

/**
 * Request body that starts the 3DS verification of a stored card; carries the URL the bank page
 * returns to.
 */
public class PutInitialize3dsRequest {

    /**
     * Sent exactly as given; the bank page returns to this address after verification.
     */
    @SerializedName("callbackUrl")
    String callbackUrl;

    public PutInitialize3dsRequest(String callbackUrl) {
        this.callbackUrl = callbackUrl;
    }
}
