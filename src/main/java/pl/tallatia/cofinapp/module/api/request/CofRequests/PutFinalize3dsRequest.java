/*
 * Carries the payment id, pares and CVC that finalize a 3DS payment; Gson maps each field to the
 * key of the same name.
 */
package pl.tallatia.cofinapp.module.api.request.CofRequests;

import com.google.gson.annotations.SerializedName;

public class PutFinalize3dsRequest {
    @SerializedName("paymentId")
    String paymentId;
    @SerializedName("pares")
    String pares;
    @SerializedName("cvc")
    String cvc;

    /**
     * Parameters run cvc, pares, paymentId, the reverse of the field order. Swapping two String
     * arguments at a call site still compiles but sends the wrong values.
     */
    public PutFinalize3dsRequest(String cvc, String pares, String paymentId) {
        this.paymentId = paymentId;
        this.pares = pares;
        this.cvc = cvc;
    }

    public String getPaymentId() {
        return paymentId;
    }

    public void setPaymentId(String paymentId) {
        this.paymentId = paymentId;
    }

    public String getPares() {
        return pares;
    }

    public void setPares(String pares) {
        this.pares = pares;
    }

    public String getCvc() {
        return cvc;
    }

    public void setCvc(String cvc) {
        this.cvc = cvc;
    }
}
