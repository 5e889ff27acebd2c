/*
 * Holds the CVC and merchant id for a light verification. The no-argument constructor leaves both
 * null so they can be filled through the setters.
 */
package pl.tallatia.cofinapp.module.api.request.CofRequests;

import com.google.gson.annotations.SerializedName;

public class PutVerifyLightRequest {

    @SerializedName("cvc")
    String cvc;

    @SerializedName("mid")
    String mid;

    public PutVerifyLightRequest() {
    }

    public PutVerifyLightRequest(String cvc, String mid) {
        this.cvc = cvc;
        this.mid = mid;
    }

    public String getCvc() {
        return cvc;
    }

    /**
     * Returns this so calls can chain, as in new PutVerifyLightRequest().setCvc(c).setMid(m).
     */
    public PutVerifyLightRequest setCvc(String cvc) {
        this.cvc = cvc;
        return this;
    }

    public String getMid() {
        return mid;
    }

    public PutVerifyLightRequest setMid(String mid) {
        this.mid = mid;
        return this;
    }

}
