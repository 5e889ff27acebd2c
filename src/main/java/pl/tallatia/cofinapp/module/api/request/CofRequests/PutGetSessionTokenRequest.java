package pl.tallatia.cofinapp.module.api.request.CofRequests;

import com.google.gson.annotations.SerializedName;

/**
 * Request body for a card-on-file session token.
 */
public class PutGetSessionTokenRequest {

    /**
     * The amount is sent as a string, unparsed, under the key "amount".
     */
    @SerializedName("amount")
    String amount;

    public PutGetSessionTokenRequest(String amount) {
        this.amount = amount;
    }
}
