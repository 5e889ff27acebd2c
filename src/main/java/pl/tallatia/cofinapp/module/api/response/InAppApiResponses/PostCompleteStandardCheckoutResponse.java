/*
 * Holds the result of completing a standard checkout: Gson fills the inherited SimpleResponse
 * fields plus transactionStatus, and callers read the status through the getter.
 */
package pl.tallatia.cofinapp.module.api.response.InAppApiResponses;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import pl.tallatia.cofinapp.module.api.response.SimpleResponse;

public class PostCompleteStandardCheckoutResponse extends SimpleResponse {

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
     * A nested type of its own, so its values cannot be assigned to the Status enums of the other
     * response classes even though the constant names match.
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
