/*
 * Reads the new card's id from the "cardId" key inside the response's "data" object, which Gson
 * puts into the private CardId holder.
 */
package pl.tallatia.cofinapp.module.api.response.CofApiResponses;

import com.google.gson.annotations.SerializedName;

import pl.tallatia.cofinapp.module.api.response.SimpleResponse;

public class PostCardsResponse extends SimpleResponse
{
    @SerializedName("data")
    CardId cardIdObj;

    public String getCardId()
    {
        // Throws NullPointerException when the body had no "data" object.
        return cardIdObj.getCardId();
    }

    private class CardId
    {
        @SerializedName("cardId")
        String cardId;

        public String getCardId()
        {
            return cardId;
        }

        public void setCardId(String cardId)
        {
            this.cardId = cardId;
        }
    }
}
