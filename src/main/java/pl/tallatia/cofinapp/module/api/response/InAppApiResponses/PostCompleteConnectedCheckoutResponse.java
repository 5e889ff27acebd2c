/*
 * Holds the result of completing a connected checkout: Gson fills the inherited SimpleResponse
 * fields plus transactionStatus, and callers read the status through the getter.
 */
package pl.tallatia.cofinapp.module.api.response.InAppApiResponses;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import pl.tallatia.cofinapp.module.api.response.SimpleResponse;

public class PostCompleteConnectedCheckoutResponse extends SimpleResponse {

    @SerializedName("transactionStatus")
    @Expose
    private Status transactionStatus;

    public Status getTransactionStatus() {
        return transactionStatus;
    }

    public void setTransactionStatus(Status transactionStatus) {
        this.transactionStatus = transactionStatus;
    }

    /**
     * Gson matches the JSON string to a constant by its name; a value that matches none leaves
     * transactionStatus null, so callers should handle null as well as the six constants.
     */
    public enum Status {
        INITIALIZED,
        FAILED,
        AUTHORIZED,
        REVERSED,
        DEPOSITED,
        REFUNDED
    }
}
