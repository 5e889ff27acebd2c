/*
 * Adds the card list, read from the "data" key, to the base status and message.
 */
package pl.tallatia.cofinapp.module.api.response.CofApiResponses;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import pl.tallatia.cofinapp.module.api.models.Card;
import pl.tallatia.cofinapp.module.api.response.SimpleResponse;

/**
 * The user's cards, listed under "data".
 */
public class GetCardsResponse extends SimpleResponse {

    /**
     * Stays null when the reply has no "data" key, so check before iterating.
     */
    @SerializedName("data")
    ArrayList<Card> cards;

    public ArrayList<Card> getCards() {
        return cards;
    }

    public void setCards(ArrayList<Card> cards) {
        this.cards = cards;
    }
}
