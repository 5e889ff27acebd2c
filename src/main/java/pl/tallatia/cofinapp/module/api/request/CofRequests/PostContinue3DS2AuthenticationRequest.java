/*
 * Builds the body for continuing a 3DS2 authentication, pairing an authentication id with the card
 * CVC and a method-completion indicator. The two-argument constructor fills the indicator with the
 * status string of ApiStatus.AuthenticationStatus.COULD_NOT_BE_PERFORMED, so callers do not pass
 * it themselves.
 */
package pl.tallatia.cofinapp.module.api.request.CofRequests;

import com.google.gson.annotations.SerializedName;

import pl.tallatia.cofinapp.module.api.core.ApiStatus;

public class PostContinue3DS2AuthenticationRequest {
    @SerializedName("authenticationId")
    String authenticationId;
    @SerializedName("cvc")
    String cvc;
    @SerializedName("methodCompletionIndicator")
    String methodCompletionIndicator;

    public PostContinue3DS2AuthenticationRequest(String authenticationId, String cvc, String methodCompletionIndicator) {
        this.authenticationId = authenticationId;
        this.cvc = cvc;
        this.methodCompletionIndicator = methodCompletionIndicator;
    }

    public PostContinue3DS2AuthenticationRequest(String authenticationId, String cvc) {
        this.authenticationId = authenticationId;
        this.cvc = cvc;
        this.methodCompletionIndicator = generateMethodCompletionIndicator();
    }

    public String getAuthenticationId() {
        return authenticationId;
    }

    public void setAuthenticationId(String authenticationId) {
        this.authenticationId = authenticationId;
    }

    public String getCvc() {
        return cvc;
    }

    public void setCvc(String cvc) {
        this.cvc = cvc;
    }

    public String getMethodCompletionIndicator() {
        return methodCompletionIndicator;
    }

    public void setMethodCompletionIndicator(String methodCompletionIndicator) {
        this.methodCompletionIndicator = methodCompletionIndicator;
    }

    /**
     * The indicator text comes from the ApiStatus enum's status value rather than a literal here,
     * so changing that enum changes what is sent.
     */
    private String generateMethodCompletionIndicator(){
        return ApiStatus.AuthenticationStatus.COULD_NOT_BE_PERFORMED.getStatus();
    }

}
