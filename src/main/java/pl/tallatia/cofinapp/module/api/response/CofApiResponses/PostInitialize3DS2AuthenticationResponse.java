/*
 * Holds the result of starting a 3DS2 authentication: the same ten values as the continue response
 * plus threeDSMethodURL. All are filled by Gson from the JSON keys and exposed through plain
 * getters and setters. getSelectedType hands eight of them to Card3DSVerificationController and
 * returns the Auth3DSType it reports, computed afresh from the current field values on each call.
 * Unlike the continue response there is no constructor here, so instances come from
 * deserialization or the default constructor.
 */
package pl.tallatia.cofinapp.module.api.response.CofApiResponses;

import com.google.gson.annotations.SerializedName;

import pl.tallatia.cofinapp.module.api.response.SimpleResponse;
import pl.tallatia.cofinapp.module.api.utils.Card3DSVerificationController;

public class PostInitialize3DS2AuthenticationResponse extends SimpleResponse {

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

    @SerializedName("challengeHtmlFormBase64")
    String challengeHtmlFormBase64;

    @SerializedName("threeDSSessionData")
    String threeDSSessionData;

    @SerializedName("threeDSMethodData")
    String threeDSMethodData;

    /**
     * threeDSMethodURL exists only in this response and is not among the values passed to the
     * controller, so it has no effect on getSelectedType. It is returned to the caller as
     * received.
     */
    @SerializedName("threeDSMethodURL")
    String threeDSMethodURL;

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

    public String getThreeDSMethodURL() {
        return threeDSMethodURL;
    }

    public void setThreeDSMethodURL(String threeDSMethodURL) {
        this.threeDSMethodURL = threeDSMethodURL;
    }

    public String getThreeDSMethodData() {
        return threeDSMethodData;
    }

    public void setThreeDSMethodData(String threeDSMethodData) {
        this.threeDSMethodData = threeDSMethodData;
    }

    public Auth3DSType getSelectedType() {

        // The argument order matches the continue response: status, transaction id, cavv, eci,
        // method data, ACS URL, creq, challenge form. A setter called before this method changes
        // its result, since nothing is cached. authenticationId, threeDSSessionData and
        // threeDSMethodURL are left out of the choice.
        return new Card3DSVerificationController(
                getAuthenticationStatus(),
                getTransactionXId(),
                getCavv(),
                getEci(),
                getThreeDSMethodData(),
                getAcsUrl(),
                getCreq(),
                getChallengeHtmlFormBase64()).getAuth3DSType();
    }

}
