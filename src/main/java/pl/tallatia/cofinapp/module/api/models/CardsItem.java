/*
 * Holds one saved card as mapped from JSON by Gson, with a getter and setter per field and no
 * logic. Every field carries @Expose, so all of them stay in the JSON when Gson is built to skip
 * fields without that annotation. Gson uses the fields themselves, so getIsDefault's name does not
 * affect the key.
 */
package pl.tallatia.cofinapp.module.api.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CardsItem {

    @SerializedName("cardAlias")
    @Expose
    private String cardAlias;
    @SerializedName("cardHolderName")
    @Expose
    private String cardHolderName;
    @SerializedName("cardId")
    @Expose
    private String cardId;
    /**
     * A primitive, so it reads false when the key is missing or null.
     */
    @SerializedName("isDefault")
    @Expose
    private boolean isDefault;
    /**
     * Kept as a String so leading zeros survive: "0042" stays four characters, whereas a number
     * type would turn it into 42.
     */
    @SerializedName("lastFour")
    @Expose
    private String lastFour;

    public void setLastFour(String lastFour) {
        this.lastFour = lastFour;
    }

    /**
     * @return The lastFour
     */
    public String getLastFour() {
        return lastFour;
    }

    public void setIsDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }

    /**
     * @return The isDefault
     */
    public boolean getIsDefault() {
        return isDefault;
    }

    public void setCardHolderName(String cardHolderName) {
        this.cardHolderName = cardHolderName;
    }

    /**
     * @return The cardHolderName
     */
    public String getCardHolderName() {
        return cardHolderName;
    }

    public void setCardId(String cardId) {
        this.cardId = cardId;
    }

    /**
     * @return The cardId
     */
    public String getCardId() {
        return cardId;
    }

    public void setCardAlias(String cardAlias) {
        this.cardAlias = cardAlias;
    }

    /**
     * @return The cardAlias
     */
    public String getCardAlias() {
        return cardAlias;
    }

}
