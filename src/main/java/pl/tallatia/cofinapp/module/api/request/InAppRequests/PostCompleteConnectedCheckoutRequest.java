/*
 * Carries the six values of a connected-checkout completion call as a Gson-mapped object, with
 * each field's JSON key fixed by @SerializedName and each getter and setter reading or writing its
 * field directly. @Expose on every field keeps all six in the payload even when Gson is built to
 * serialize only exposed fields. Nothing is validated or defaulted here, so the caller must set
 * every value it needs before the object is serialized.
 */
package pl.tallatia.cofinapp.module.api.request.InAppRequests;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PostCompleteConnectedCheckoutRequest {

    @SerializedName("oauthVerifier")
    @Expose
    private String oauthVerifier;
    @SerializedName("callbackUrl")
    @Expose
    private String callbackUrl;
    /**
     * partnerId is a primitive int, so if it is never set it still serializes as 0. An unset
     * String field is null instead, and a default Gson leaves it out of the JSON.
     */
    @SerializedName("partnerId")
    @Expose
    private int partnerId;
    @SerializedName("oauthToken")
    @Expose
    private String oauthToken;
    /**
     * Together with partnerId, userId is what this body adds to the four keys it shares with the
     * standard checkout request.
     */
    @SerializedName("userId")
    @Expose
    private String userId;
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
     *     The partnerId
     */
    public int getPartnerId() {
        return partnerId;
    }

    /**
     * 
     * @param partnerId
     *     The partnerId
     */
    public void setPartnerId(int partnerId) {
        this.partnerId = partnerId;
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
     *     The userId
     */
    public String getUserId() {
        return userId;
    }

    /**
     * 
     * @param userId
     *     The userId
     */
    public void setUserId(String userId) {
        this.userId = userId;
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
