/*
 * Holds the reply to starting a standard checkout combined with pairing. It carries two request
 * tokens at once, plus a redirect URL and a merchant checkout id, alongside the SimpleResponse
 * fields that Gson fills.
 */
package pl.tallatia.cofinapp.module.api.response.InAppApiResponses;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import pl.tallatia.cofinapp.module.api.response.SimpleResponse;

public class PostInitializeStandardCheckoutWithPairingResponse extends SimpleResponse {

    /**
     * Read from the key checkoutRequestToken, not requestToken as in the plain standard checkout
     * reply, so the JSON key must match it exactly.
     */
    @SerializedName("checkoutRequestToken")
    @Expose
    private String checkoutRequestToken;

    /**
     * Arrives in the same response as the checkout token; each is null on its own if its key is
     * missing.
     */
    @SerializedName("pairingRequestToken")
    @Expose
    private String pairingRequestToken;

    @SerializedName("redirectUrl")
    @Expose
    private String redirectUrl;

    @SerializedName("merchantCheckoutId")
    @Expose
    private String merchantCheckoutId;

    public String getCheckoutRequestToken() {
        return checkoutRequestToken;
    }

    public void setCheckoutRequestToken(String checkoutRequestToken) {
        this.checkoutRequestToken = checkoutRequestToken;
    }

    public String getPairingRequestToken() {
        return pairingRequestToken;
    }

    public void setPairingRequestToken(String pairingRequestToken) {
        this.pairingRequestToken = pairingRequestToken;
    }

    public String getRedirectUrl() {
        return redirectUrl;
    }

    public void setRedirectUrl(String redirectUrl) {
        this.redirectUrl = redirectUrl;
    }

    public String getMerchantCheckoutId() {
        return merchantCheckoutId;
    }

    public void setMerchantCheckoutId(String merchantCheckoutId) {
        this.merchantCheckoutId = merchantCheckoutId;
    }
}
