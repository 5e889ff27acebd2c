/*
 * Holds the server's reply to starting a pairing: a pairing request token, a request token, a
 * merchant checkout id and a redirect URL, on top of the SimpleResponse fields Gson fills. Every
 * setter returns void, and each field is null when its key is absent.
 */
package pl.tallatia.cofinapp.module.api.response.InAppApiResponses;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import pl.tallatia.cofinapp.module.api.response.SimpleResponse;

public class PostInitializePairingResponse extends SimpleResponse {

    /**
     * Read from its own key, separately from requestToken, so the response can carry either token
     * or both.
     */
    @SerializedName("pairingRequestToken")
    @Expose
    private String pairingRequestToken;

    @SerializedName("redirectUrl")
    @Expose
    private String redirectUrl;

    @SerializedName("requestToken")
    @Expose
    private String requestToken;

    @SerializedName("merchantCheckoutId")
    @Expose
    private String merchantCheckoutId;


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

    public String getRequestToken() {
        return requestToken;
    }

    public void setRequestToken(String requestToken) {
        this.requestToken = requestToken;
    }

    public String getMerchantCheckoutId() {
        return merchantCheckoutId;
    }

    public void setMerchantCheckoutId(String merchantCheckoutId) {
        this.merchantCheckoutId = merchantCheckoutId;
    }
}
