package pl.tallatia.cofinapp.module.api.request.CofRequests;

import com.google.gson.annotations.SerializedName;

/**
 * Request body with the amount the user read from the verification charge; null when no amount
 * check was asked for.
 */
public class PutCheckAmountRequest {

    /**
     * Kept as a string, so the user's input is sent without parsing or rounding.
     */
    @SerializedName("amount")
    String amount;

    public PutCheckAmountRequest(String amount) {
        this.amount = amount;
    }
}
