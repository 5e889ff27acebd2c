/*
 * Describes one payment as a Gson-mapped, Serializable object, where each field's @SerializedName
 * gives its JSON key. The object is filled through chained setters, each returning this. Every
 * value except the nested externalAuthentication is a String, including amount, so no number
 * formatting or parsing happens here. Gson reads fields reflectively, so every field reaches the
 * JSON whether or not it has a getter.
 */
package pl.tallatia.cofinapp.module.api.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Payment implements Serializable {
    @SerializedName("cardId")
    String cardId;
    @SerializedName("amount")
    String amount;
    @SerializedName("description")
    String description;
    @SerializedName("browserIp")
    String browserIp;
    /**
     * Serialized as a nested JSON object under the key externalAuthentication. Under Gson's
     * default settings a null value is left out of the output entirely.
     */
    @SerializedName("externalAuthentication")
    ExternalAuthentication externalAuthentication;
    @SerializedName("itemId")
    String itemId;
    @SerializedName("currency")
    String currency;
    @SerializedName("pares")
    String pares;
    @SerializedName("firstName")
    String firstName;
    @SerializedName("mid")
    String mid;
    @SerializedName("surname")
    String surname;
    /**
     * Has a setter but no getter, so other code cannot read it back through this class. Gson still
     * writes it to JSON, because serialization goes through the field directly.
     */
    @SerializedName("cvc")
    String cvc;

    /**
     * Chainable like the other setters. The value it stores is only reachable through Gson's field
     * access.
     */
    public Payment setCvc(String cvc) {
        this.cvc = cvc;
        return this;
    }

    public String getMid() {
        return mid;
    }

    public Payment setMid(String mid) {
        this.mid = mid;
        return this;
    }

    public String getItemId() {
        return itemId;
    }

    public Payment setItemId(String itemId) {
        this.itemId = itemId;
        return this;
    }

    public String getCurrency() {
        return currency;
    }

    public Payment setCurrency(String currency) {
        this.currency = currency;
        return this;
    }

    public String getPares() {
        return pares;
    }

    public Payment setPares(String pares) {
        this.pares = pares;
        return this;
    }

    public String getFirstName() {
        return firstName;
    }

    public Payment setFirstName(String firstName) {
        this.firstName = firstName;
        return this;
    }

    public String getSurname() {
        return surname;
    }

    public Payment setSurname(String surname) {
        this.surname = surname;
        return this;
    }

    public String getCardId() {
        return cardId;
    }

    public Payment setCardId(String cardId) {
        this.cardId = cardId;
        return this;
    }

    public String getAmount() {
        return amount;
    }

    public Payment setAmount(String amount) {
        this.amount = amount;
        return this;
    }

    public String getDescription() {
        return description;
    }

    public Payment setDescription(String description) {
        this.description = description;
        return this;
    }

    public Payment setBrowserIp(String browserIp) {
        this.browserIp = browserIp;
        return this;
    }

    public String getBrowserIp() {
        return browserIp;
    }

    public ExternalAuthentication getExternalAuthentication() {
        return externalAuthentication;
    }

    public Payment setExternalAuthentication(ExternalAuthentication externalAuthentication) {
        this.externalAuthentication = externalAuthentication;
        return this;
    }
}
