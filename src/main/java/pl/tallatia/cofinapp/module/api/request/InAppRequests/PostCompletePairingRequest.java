/*
 * Holds the three values sent to complete a pairing. Gson maps them to JSON through the
 * @SerializedName keys, and the plain accessors make no checks.
 */
package pl.tallatia.cofinapp.module.api.request.InAppRequests;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PostCompletePairingRequest {

    /**
     * pairingToken and pairingVerifier appear under the same JSON names in the
     * standard-checkout-with-pairing request, which adds the OAuth and checkout fields to this
     * trio.
     */
    @SerializedName("pairingToken")
    @Expose
    private String pairingToken;
    @SerializedName("callbackUrl")
    @Expose
    private String callbackUrl;
    /**
     * Unset fields stay null and, under default Gson settings, are left out of the serialized
     * body.
     */
    @SerializedName("pairingVerifier")
    @Expose
    private String pairingVerifier;

    /**
     * 
     * @return
     *     The pairingToken
     */
    public String getPairingToken() {
        return pairingToken;
    }

    /**
     * 
     * @param pairingToken
     *     The pairingToken
     */
    public void setPairingToken(String pairingToken) {
        this.pairingToken = pairingToken;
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
     *     The pairingVerifier
     */
    public String getPairingVerifier() {
        return pairingVerifier;
    }

    /**
     * 
     * @param pairingVerifier
     *     The pairingVerifier
     */
    public void setPairingVerifier(String pairingVerifier) {
        this.pairingVerifier = pairingVerifier;
    }

}
