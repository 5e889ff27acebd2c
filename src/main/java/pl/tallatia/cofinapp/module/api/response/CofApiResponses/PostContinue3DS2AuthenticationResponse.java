/*
 * Holds the result of continuing a 3DS2 authentication: ten String values, filled by Gson from the
 * JSON keys or by the constructor, with plain getters and setters. getSelectedType passes eight of
 * them to Card3DSVerificationController and returns the Auth3DSType it reports. The flow is
 * therefore decided from the fields' current values rather than stored. authenticationId and
 * threeDSSessionData are kept only for the caller and play no part in that choice.
 */
package pl.tallatia.cofinapp.module.api.response.CofApiResponses;

import com.google.gson.annotations.SerializedName;

import pl.tallatia.cofinapp.module.api.response.SimpleResponse;
import pl.tallatia.cofinapp.module.api.utils.Card3DSVerificationController;

public class PostContinue3DS2AuthenticationResponse extends SimpleResponse {

    @SerializedName("authenticationId")
    String authenticationId;

    @SerializedName("authenticationStatus")
    String authenticationStatus;

    @SerializedName("cavv")
    String cavv;

    @SerializedName("eci")
    String eci;

    @SerializedName("transactionXId")
    String transactionXId;

    @SerializedName("acsUrl")
    String acsUrl;

    @SerializedName("creq")
    String creq;

    /**
     * The challenge form string is returned exactly as received; nothing here decodes it.
     */
    @SerializedName("challengeHtmlFormBase64")
    String challengeHtmlFormBase64;

    @SerializedName("threeDSSessionData")
    String threeDSSessionData;

    @SerializedName("threeDSMethodData")
    String threeDSMethodData;

    /**
     * Constructor
     * @param authenticationId
     * @param authenticationStatus
     * @param cavv
     * @param eci
     * @param transactionXId
     * @param acsUrl
     * @param creq
     * @param challengeHtmlFormBase64
     * @param threeDSSessionData
     * @param threeDSMethodData
     */
    public PostContinue3DS2AuthenticationResponse(
            String authenticationId,
            String authenticationStatus,
            String cavv,
            String eci,
            String transactionXId,
            String acsUrl,
            String creq,
            String challengeHtmlFormBase64,
            String threeDSSessionData,
            String threeDSMethodData
            ) {
        // The constructor copies each argument unchanged, so null or empty values pass through
        // untouched, and no field is required.
        this.authenticationId = authenticationId;
        this.authenticationStatus = authenticationStatus;
        this.cavv = cavv;
        this.eci = eci;
        this.transactionXId = transactionXId;
        this.acsUrl = acsUrl;
        this.creq = creq;
        this.challengeHtmlFormBase64 = challengeHtmlFormBase64;
        this.threeDSSessionData = threeDSSessionData;
        this.threeDSMethodData = threeDSMethodData;
    }

    public String getAuthenticationId() {
        return authenticationId;
    }

    public void setAuthenticationId(String authenticationId) {
        this.authenticationId = authenticationId;
    }

    public String getAuthenticationStatus() {
        return authenticationStatus;
    }

    public void setAuthenticationStatus(String authenticationStatus) {
        this.authenticationStatus = authenticationStatus;
    }

    public String getCavv() {
        return cavv;
    }

    public void setCavv(String cavv) {
        this.cavv = cavv;
    }

    public String getEci() {
        return eci;
    }

    public void setEci(String eci) {
        this.eci = eci;
    }

    public String getTransactionXId() {
        return transactionXId;
    }

    public void setTransactionXId(String transactionXId) {
        this.transactionXId = transactionXId;
    }

    public String getAcsUrl() {
        return acsUrl;
    }

    public void setAcsUrl(String acsUrl) {
        this.acsUrl = acsUrl;
    }

    public String getCreq() {
        return creq;
    }

    public void setCreq(String creq) {
        this.creq = creq;
    }

    public String getChallengeHtmlFormBase64() {
        return challengeHtmlFormBase64;
    }

    public void setChallengeHtmlFormBase64(String challengeHtmlFormBase64) {
        this.challengeHtmlFormBase64 = challengeHtmlFormBase64;
    }

    public String getThreeDSSessionData() {
        return threeDSSessionData;
    }

    public void setThreeDSSessionData(String threeDSSessionData) {
        this.threeDSSessionData = threeDSSessionData;
    }

    public String getThreeDSMethodData() {
        return threeDSMethodData;
    }

    public void setThreeDSMethodData(String threeDSMethodData) {
        this.threeDSMethodData = threeDSMethodData;
    }

    public Auth3DSType getSelectedType() {
        // A new controller is built on every call and nothing is cached, so each call reflects any
        // setter used since the last one. The arguments are positional Strings in the order
        // status, transaction id, cavv, eci, method data, ACS URL, creq, challenge form. Swapping
        // two of them compiles without error but feeds the controller the wrong values. The
        // initialize response passes the same eight values in the same order, so both classes pick
        // a type the same way for the same data.
        return new Card3DSVerificationController(
                getAuthenticationStatus(),
                getTransactionXId(),
                getCavv(),
                getEci(),
                getThreeDSMethodData(),
                getAcsUrl(),
                getCreq(),
                getChallengeHtmlFormBase64())
                .getAuth3DSType();

    }
}
