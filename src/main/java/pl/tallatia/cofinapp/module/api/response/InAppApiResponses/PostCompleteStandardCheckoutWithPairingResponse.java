/*
 * Holds the result of completing a standard checkout together with pairing: Gson fills the
 * SimpleResponse fields, a transactionStatus and a sessionToken, and callers read both through
 * plain getters.
 */
package pl.tallatia.cofinapp.module.api.response.InAppApiResponses;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import pl.tallatia.cofinapp.module.api.response.SimpleResponse;

public class PostCompleteStandardCheckoutWithPairingResponse extends SimpleResponse {

    @SerializedName("transactionStatus")
    @Expose
    private Status transactionStatus;

    /**
     * Stays null when the response JSON has no sessionToken key, so callers check it before
     * reusing the token.
     */
    @SerializedName("sessionToken")
    @Expose
    private String sessionToken;

    public void setTransactionStatus(Status transactionStatus) {

        this.transactionStatus = transactionStatus;
    }

    public Status getTransactionStatus() {

        return transactionStatus;
    }

    public void setSessionToken(String sessionToken) {

        this.sessionToken = sessionToken;
    }

    public String getSessionToken() {

        return sessionToken;
    }

    /**
     * Kept separate from the other responses' Status enums, so a value read here cannot be
     * assigned to them directly despite the identical constants.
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
