/*
 * Holds the reply to starting a standard checkout: Gson fills the SimpleResponse fields plus a
 * request token, a merchant checkout id and a redirect URL, each read through its getter and null
 * when the JSON omits it.
 */
package pl.tallatia.cofinapp.module.api.response.InAppApiResponses;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import pl.tallatia.cofinapp.module.api.response.SimpleResponse;

public class PostInitializeStandardCheckoutResponse extends SimpleResponse {

    @SerializedName("requestToken")
    @Expose
    private String requestToken;

    @SerializedName("merchantCheckoutId")
    @Expose
    private String merchantCheckoutId;

    /**
     * Gson matches fields by serialized name alone, so the order of the fields here does not
     * matter.
     */
    @SerializedName("redirectUrl")
    @Expose
    private String redirectUrl;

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
