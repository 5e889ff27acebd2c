/*
 * Holds the six values sent when a standard checkout is completed together with pairing. These are
 * the four OAuth checkout keys of the standard checkout request plus the pairingToken and
 * pairingVerifier of the pairing request. Gson maps each field to the JSON key in its
 * @SerializedName, and each setter and getter only writes or reads its field. The accessors appear
 * as setter then getter, unlike the sibling requests, with no effect on behavior.
 */
package pl.tallatia.cofinapp.module.api.request.InAppRequests;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PostCompleteStandardCheckoutWithPairingRequest {

    @SerializedName("oauthToken")
    @Expose
    private String oauthToken;
    @SerializedName("callbackUrl")
    @Expose
    private String callbackUrl;
    @SerializedName("oauthVerifier")
    @Expose
    private String oauthVerifier;
    /**
     * The two pairing fields are independent of the OAuth pair, and nothing here requires all four
     * tokens to be set together. A caller that omits one sends a body without that key under
     * default Gson settings.
     */
    @SerializedName("pairingToken")
    @Expose
    private String pairingToken;
    @SerializedName("pairingVerifier")
    @Expose
    private String pairingVerifier;
    /**
     * checkoutResourceUrl is a plain String, and no URL format is checked before it is sent.
     */
    @SerializedName("checkoutResourceUrl")
    @Expose
    private String checkoutResourceUrl;

    /**
     * 
     * @param oauthVerifier The oauthVerifier
     */
    public void setOauthVerifier(String oauthVerifier) {
        this.oauthVerifier = oauthVerifier;
    }

    /**
     * 
     * @return The oauthVerifier
     */
    public String getOauthVerifier() {
        return oauthVerifier;
    }

    /**
     * 
     * @param pairingToken
     * The pairingToken
     */
    public void setPairingToken(String pairingToken) {
        this.pairingToken = pairingToken;
    }

    /**
     * 
     * @return
     * The pairingToken
     */
    public String getPairingToken() {
        return pairingToken;
    }

    /**
     * 
     * @param callbackUrl
     * The callbackUrl
     */
    public void setCallbackUrl(String callbackUrl) {
        this.callbackUrl = callbackUrl;
    }

    /**
     * 
     * @return
     * The callbackUrl
     */
    public String getCallbackUrl() {
        return callbackUrl;
    }

    /**
     * 
     * @param oauthToken
     * The oauthToken
     */
    public void setOauthToken(String oauthToken) {
        this.oauthToken = oauthToken;
    }

    /**
     * 
     * @return
     * The oauthToken
     */
    public String getOauthToken() {
        return oauthToken;
    }

    /**
     * 
     * @param pairingVerifier
     * The pairingVerifier
     */
    public void setPairingVerifier(String pairingVerifier) {
        this.pairingVerifier = pairingVerifier;
    }

    /**
     * 
     * @return
     * The pairingVerifier
     */
    public String getPairingVerifier() {
        return pairingVerifier;
    }

    /**
     * 
     * @param checkoutResourceUrl
     * The checkoutResourceUrl
     */
    public void setCheckoutResourceUrl(String checkoutResourceUrl) {
        this.checkoutResourceUrl = checkoutResourceUrl;
    }

    /**
     * 
     * @return
     * The checkoutResourceUrl
     */
    public String getCheckoutResourceUrl() {
        return checkoutResourceUrl;
    }

}
