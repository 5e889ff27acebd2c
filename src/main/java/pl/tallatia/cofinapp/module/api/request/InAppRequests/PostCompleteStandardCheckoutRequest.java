/*
 * Holds the four values sent to complete a standard checkout. Gson writes each field under its
 * @SerializedName key, and the getters and setters only read and write the fields.
 */
package pl.tallatia.cofinapp.module.api.request.InAppRequests;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PostCompleteStandardCheckoutRequest {

    /**
     * The same four keys appear in two other requests. The connected checkout request adds
     * partnerId and userId, and the checkout-with-pairing request adds pairingToken and
     * pairingVerifier, so the three bodies differ only in those extra fields.
     */
    @SerializedName("oauthVerifier")
    @Expose
    private String oauthVerifier;
    @SerializedName("callbackUrl")
    @Expose
    private String callbackUrl;
    @SerializedName("oauthToken")
    @Expose
    private String oauthToken;
    /**
     * No value is checked or defaulted. A field left unset is null and, with Gson's default
     * settings, is omitted from the JSON.
     */
    @SerializedName("checkoutResourceUrl")
    @Expose
    private String checkoutResourceUrl;

    /**
     * 
     * @return
     *     The oauthVerifier
     */
    public String getOauthVerifier() {
        return oauthVerifier;
    }

    /**
     * 
     * @param oauthVerifier
     *     The oauthVerifier
     */
    public void setOauthVerifier(String oauthVerifier) {
        this.oauthVerifier = oauthVerifier;
    }

    /**
     * 
     * @return
     *     The callbackUrl
     */
    public String getCallbackUrl() {
        return callbackUrl;
    }

    /**
     * 
     * @param callbackUrl
     *     The callbackUrl
     */
    public void setCallbackUrl(String callbackUrl) {
        this.callbackUrl = callbackUrl;
    }

    /**
     * 
     * @return
     *     The oauthToken
     */
    public String getOauthToken() {
        return oauthToken;
    }

    /**
     * 
     * @param oauthToken
     *     The oauthToken
     */
    public void setOauthToken(String oauthToken) {
        this.oauthToken = oauthToken;
    }

    /**
     * 
     * @return
     *     The checkoutResourceUrl
     */
    public String getCheckoutResourceUrl() {
        return checkoutResourceUrl;
    }

    /**
     * 
     * @param checkoutResourceUrl
     *     The checkoutResourceUrl
     */
    public void setCheckoutResourceUrl(String checkoutResourceUrl) {
        this.checkoutResourceUrl = checkoutResourceUrl;
    }

}
