/*
 * Holds the identifiers and amount of a completed payment as a Gson-mapped, Serializable model.
 * Its setters return this, so they can be chained.
 */
package pl.tallatia.cofinapp.module.api.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PaymentReturned implements Serializable {

    @SerializedName("itemId")
    String itemId;
    @SerializedName("transactionId")
    String transactionId;
    /**
     * Kept as a String exactly as received. Nothing in this class parses or checks it as a number.
     */
    @SerializedName("paymentAmount")
    String paymentAmount;

    public String getItemId() {
        return itemId;
    }

    public PaymentReturned setItemId(String itemId) {
        this.itemId = itemId;
        return this;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public PaymentReturned setTransactionId(String transactionId) {
        this.transactionId = transactionId;
        return this;
    }

    public String getPaymentAmount() {
        return paymentAmount;
    }

    public PaymentReturned setPaymentAmount(String paymentAmount) {
        this.paymentAmount = paymentAmount;
        return this;
    }
}
