/*
 * Gson maps each field to the key in its @SerializedName, so Java names can change without
 * changing the JSON. The setters return this, so a request card can be built in one chain.
 */
package pl.tallatia.cofinapp.module.api.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A stored payment card: the body of POST client/cards and an element of the GET client/cards
 * list. Serializable, as it travels in fragment arguments.
 */
public class Card implements Serializable {

    /**
     * Boxed, so it stays null on a card built through the setters, none of which sets it.
     */
    @SerializedName("id")
    Long id;

    @SerializedName("cardNumber")
    String cardNumber;

    @SerializedName("description")
    String description;

    /**
     * "MM/yy".
     */
    @SerializedName("expDate")
    String expDate;

    /**
     * The JSON key is "default", a Java keyword, which is why the field carries a different name.
     */
    @SerializedName("default")
    boolean defaultt;

    @SerializedName("verified")
    boolean verified;

    public Long getId() {
        return id;
    }

    public String getDescription() {
        return description;
    }

    public boolean isVerified() {
        return verified;
    }

    public boolean isDefaultt() {
        return defaultt;
    }

    public Card setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
        return this;
    }

    public Card setDescription(String description) {
        this.description = description;
        return this;
    }

    public Card setExpDate(String expDate) {
        this.expDate = expDate;
        return this;
    }

    public Card setDefaultt(boolean defaultt) {
        this.defaultt = defaultt;
        return this;
    }
}
