/*
 * Carries the CardVerify that Gson reads from the response's "data" key, returned and replaced as
 * is; it stays null when that key is missing.
 */
package pl.tallatia.cofinapp.module.api.response.CofApiResponses;

import com.google.gson.annotations.SerializedName;

import pl.tallatia.cofinapp.module.api.models.CardVerify;
import pl.tallatia.cofinapp.module.api.response.SimpleResponse;

public class PutFinalize3dsResponse extends SimpleResponse {

    @SerializedName("data")
    CardVerify cardVerify;

    public CardVerify getCardVerify() {
        return cardVerify;
    }

    public void setCardVerify(CardVerify cardVerify) {
        this.cardVerify = cardVerify;
    }
}
