/*
 * Describes the start of a 3DS1 authentication for a stored card: the card, CVC, amount, currency,
 * merchant id, challenge notification URL and description. The full constructor takes every value.
 * The five-argument one fixes the URL and description to built-in constants and leaves mid unset.
 */
package pl.tallatia.cofinapp.module.api.request.CofRequests;

import com.google.gson.annotations.SerializedName;

public class PostInit3ds1Request {
    @SerializedName("authenticationId")
    String authenticationId;
    @SerializedName("cardId")
    Long   cardId;
    @SerializedName("cvc")
    String cvc;
    /**
     * No unit or range is checked here; the Long passed in is serialized exactly as given.
     */
    @SerializedName("amount")
    Long   amount;
    @SerializedName("currency")
    String currency;
    @SerializedName("challengeNotificationUrl")
    String challengeNotificationUrl;
    @SerializedName("description")
    String description;
    @SerializedName("mid")
    String mid;

    /**
     * Arguments run in a different order from the fields: mid comes before
     * challengeNotificationUrl and description. Keep this in mind when adding call sites.
     */
    public PostInit3ds1Request(String authenticationId, Long cardId, String cvc, Long amount, String currency, String mid, String challengeNotificationUrl, String description) {
        this.authenticationId = authenticationId;
        this.cardId = cardId;
        this.cvc = cvc;
        this.amount = amount;
        this.currency = currency;
        this.mid = mid;
        this.challengeNotificationUrl = challengeNotificationUrl;
        this.description = description;
    }

    /**
     * mid is never assigned here, so it stays null. description becomes the literal word
     * "description", and the notification URL is a fixed address.
     */
    public PostInit3ds1Request(String authenticationId, Long cardId, String cvc, Long amount, String currency) {
        this.authenticationId = authenticationId;
        this.cardId = cardId;
        this.cvc = cvc;
        this.amount = amount;
        this.currency = currency;
        this.challengeNotificationUrl = "http://beta.paygate.example/masterpass/callback3ds";
        this.description = "description";
    }

    public String getAuthenticationId() {
        return authenticationId;
    }

    public void setAuthenticationId(String authenticationId) {
        this.authenticationId = authenticationId;
    }

    public Long getCardId() {
        return cardId;
    }

    public void setCardId(Long cardId) {
        this.cardId = cardId;
    }

    public String getCvc() {
        return cvc;
    }

    public void setCvc(String cvc) {
        this.cvc = cvc;
    }

    public Long getAmount() {
        return amount;
    }

    public void setAmount(Long amount) {
        this.amount = amount;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getMid() {
        return mid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public String getChallengeNotificationUrl() {
        return challengeNotificationUrl;
    }

    public void setChallengeNotificationUrl(String challengeNotificationUrl) {
        this.challengeNotificationUrl = challengeNotificationUrl;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
