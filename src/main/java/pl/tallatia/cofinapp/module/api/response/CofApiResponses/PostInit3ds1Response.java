/*
 * Holds the 3DS1 initialization result Gson reads from JSON: the authentication id, ACS URL,
 * pareq, md and a challenge form, each with a plain getter and setter. The raw
 * authenticationStatus string has a private getter, so outside code reads the status only as an
 * ApiStatus.AuthenticationStatus through getAuthenticationEnumStatus.
 */
package pl.tallatia.cofinapp.module.api.response.CofApiResponses;

import com.google.gson.annotations.SerializedName;

import pl.tallatia.cofinapp.module.api.core.ApiStatus;
import pl.tallatia.cofinapp.module.api.response.SimpleResponse;

public class PostInit3ds1Response extends SimpleResponse {

    @SerializedName("authenticationId")
    String authenticationId;

    @SerializedName("authenticationStatus")
    String authenticationStatus;

    @SerializedName("acsUrl")
    String acsUrl;

    @SerializedName("pareq")
    String pareq;

    @SerializedName("challengeHtmlFormBase64")
    String challengeHtmlFormBase64;

    @SerializedName("md")
    String md;

    public String getAuthenticationId() {
        return authenticationId;
    }

    public void setAuthenticationId(String authenticationId) {
        this.authenticationId = authenticationId;
    }

    private String getAuthenticationStatus() {
        return authenticationStatus;
    }

    public void setAuthenticationStatus(String authenticationStatus) {
        this.authenticationStatus = authenticationStatus;
    }

    public String getAcsUrl() {
        return acsUrl;
    }

    public void setAcsUrl(String acsUrl) {
        this.acsUrl = acsUrl;
    }

    public String getPareq() {
        return pareq;
    }

    public void setPareq(String pareq) {
        this.pareq = pareq;
    }

    public String getChallengeHtmlFormBase64() {
        return challengeHtmlFormBase64;
    }

    public void setChallengeHtmlFormBase64(String challengeHtmlFormBase64) {
        this.challengeHtmlFormBase64 = challengeHtmlFormBase64;
    }

    public String getMd() {
        return md;
    }

    public void setMd(String md) {
        this.md = md;
    }

    public ApiStatus.AuthenticationStatus getAuthenticationEnumStatus() {
        try {
            // Any Exception thrown by getNameByCode for the raw status string is caught and
            // reported as UNKNOWN_ERROR, so this method does not pass an Exception on to its
            // caller. The status setter still accepts any string; the mapping happens only here,
            // at read time.
            return ApiStatus.AuthenticationStatus.getNameByCode(getAuthenticationStatus());
        } catch (Exception e) {
            return ApiStatus.AuthenticationStatus.UNKNOWN_ERROR;
        }
    }

}
