/*
 * Holds one pending transaction as public fields with getters, and it is the element type of the
 * list in GetPendingTransactionsSoapEngineResponse. Only currency, cardTypes and requireShipping
 * also have setters, but every field is public and can be written directly. The class does no
 * checks, so any field may be null or zero.
 */
package pl.tallatia.api.soap;

import java.io.Serializable;

import org.json.JSONArray;

public class PendingTransaction implements Serializable{
    public String id;
    public String phone;
    public String currency;
    public String cardId;
    public int status;
    public String transactionId;
    /**
     * Amount in grosz, hundredths of a zloty, kept as a whole int.
     */
    public int amount;
    public String created;
    public String channel;
    public String desc;

    public JSONArray cardTypes;

    public boolean requireShipping;

    public String getId() {
        return id;
    }

    public JSONArray getCardTypes() {
        return cardTypes;
    }

    public void setCardTypes(JSONArray cardTypes) {
        this.cardTypes = cardTypes;
    }

    public boolean isRequireShipping() {
        return requireShipping;
    }

    public void setRequireShipping(boolean requireShipping) {
        this.requireShipping = requireShipping;
    }

    /**
     * Phone number
     */
    public String getPhone() {
        return phone;
    }

    /**
     * Currency
     */
    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    /**
     * Card id
     */
    public String getCardId() {
        return cardId;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Transactions id
     *
     * @return transaction id
     */
    public String getTransactionId() {
        return transactionId;
    }

    /**
     * Amount in grosz
     */
    public int getAmount() {
        return amount;
    }

    /**
     * Divides as a double and appends the zloty sign with no space, so Java's default double text
     * is used rather than two decimals: 1250 gives "12.5zł" and 100 gives "1.0zł".
     */
    public String getAmountAsString() {
        return ((double) amount / 100) + "z\u0142";
    }

    /**
     * Creation date
     */
    public String getCreated() {
        return created;
    }

    /**
     * Transaction channel
     */
    public String getChannel() {
        return channel;
    }

    /**
     * Transaction description
     */
    public String getDesc() {
        return desc;
    }
}
