/*
 * Request body with currency, subtotal and callback address, each filled through its setter before
 * serialization, with all three marked by @Expose.
 */
package pl.tallatia.cofinapp.module.api.request.InAppRequests;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson body that starts a checkout which pairs the wallet on the way.
 */
public class PostInitializeStandardCheckoutWithPairingRequest {

    @SerializedName("currency")
    @Expose
    private String currency;
    /**
     * A plain int, so it is sent as 0 when setSubtotal is never called, while unset strings stay
     * null.
     */
    @SerializedName("subtotal")
    @Expose
    private int subtotal;
    @SerializedName("callbackUrl")
    @Expose
    private String callbackUrl;

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setSubtotal(int subtotal) {
        this.subtotal = subtotal;
    }

    public void setCallbackUrl(String callbackUrl) {
        this.callbackUrl = callbackUrl;
    }
}
