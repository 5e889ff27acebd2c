/*
 * Holds the outcome of a card verification as a Gson-mapped, Serializable model. Each setter
 * returns this, so calls can be chained.
 */
package pl.tallatia.cofinapp.module.api.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CardVerify implements Serializable {

    @SerializedName("amountValidation")
    Boolean amountValidation;
    @SerializedName("paymentId")
    String paymentId;
    @SerializedName("pageContent")
    String pageContent;

    public Boolean getAmountValidation() {
        return amountValidation;
    }

    public CardVerify setAmountValidation(Boolean amountValidation) {
        this.amountValidation = amountValidation;
        return this;
    }

    public String getPaymentId() {
        return paymentId;
    }

    public CardVerify setPaymentId(String paymentId) {
        this.paymentId = paymentId;
        return this;
    }

    public String getPageContent() {
        return pageContent;
    }

    public CardVerify setPageContent(String pageContent) {
        this.pageContent = pageContent;
        return this;
    }
}
