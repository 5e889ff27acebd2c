/*
 * Request body with the callback address and currency for pairing, each set through a setter;
 * @Expose keeps both fields in the JSON even under a Gson that writes only exposed fields.
 */
package pl.tallatia.cofinapp.module.api.request.InAppRequests;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson body that starts pairing a wallet with the user's account.
 */
public class PostInitializePairingRequest {

    @SerializedName("callbackUrl")
    @Expose
    private String callbackUrl;
    @SerializedName("currency")
    @Expose
    private String currency;

    public void setCallbackUrl(String callbackUrl) {
        this.callbackUrl = callbackUrl;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }
}
