/*
 * Assembles the body that starts a 3DS2 authentication, combining card and amount data with a
 * nested BrowserDetails that Gson writes as a JSON object under "browserDetails". The full
 * constructor takes all eleven values. The six-argument one derives the challenge indicator, both
 * notification URLs and the authentication type from private helpers and enums, and leaves mid
 * null.
 */
package pl.tallatia.cofinapp.module.api.request.CofRequests;

import com.google.gson.annotations.SerializedName;

import pl.tallatia.cofinapp.module.api.models.AuthenticationType;
import pl.tallatia.cofinapp.module.api.models.RequestChallengeIndicatorType;

public class PostInitialize3DS2AuthenticationRequest {
    @SerializedName("authenticationId")
    String     authenticationId;
    @SerializedName("cardId")
    Long       cardId;
    @SerializedName("cvc")
    String     cvc;
    @SerializedName("amount")
    Long       amount;
    @SerializedName("currency")
    String     currency;
    @SerializedName("mid")
    String     mid;
    @SerializedName("requestChallengeIndicator")
    String     requestChallengeIndicator;
    @SerializedName("threeDsMethodNotificationUrl")
    String     threeDsMethodNotificationUrl;
    @SerializedName("challengeNotificationUrl")
    String     challengeNotificationUrl;
    /**
     * Keeps a reference to the caller's BrowserDetails rather than a copy. Changes made to that
     * object after construction therefore appear in this request.
     */
    @SerializedName("browserDetails")
    BrowserDetails browserDetails;
    /**
     * Stored as a String so any value can be set, although the short constructor only ever puts an
     * enum name here.
     */
    @SerializedName("authenticationType")
    String     authenticationType;

    public PostInitialize3DS2AuthenticationRequest(String authenticationId, Long cardId, String cvc, Long amount, String currency, String mid, String requestChallengeIndicator, String threeDsMethodNotificationUrl, String challengeNotificationUrl, BrowserDetails browserDetails, String authenticationType) {
        this.authenticationId = authenticationId;
        this.cardId = cardId;
        this.cvc = cvc;
        this.amount = amount;
        this.currency = currency;
        this.mid = mid;
        this.requestChallengeIndicator = requestChallengeIndicator;
        this.threeDsMethodNotificationUrl = threeDsMethodNotificationUrl;
        this.challengeNotificationUrl = challengeNotificationUrl;
        this.browserDetails = browserDetails;
        this.authenticationType = authenticationType;
    }

    /**
     * mid is not assigned here and stays null. requestChallengeIndicator becomes the name of
     * CHALLENGE_REQUESTED_MANDATE, and authenticationType takes the name of PAYMENT through the
     * getter below.
     */
    public PostInitialize3DS2AuthenticationRequest(String authenticationId, Long cardId, String cvc, Long amount, String currency, BrowserDetails browserDetails) {
        this.authenticationId = authenticationId;
        this.cardId = cardId;
        this.cvc = cvc;
        this.amount = amount;
        this.currency = currency;
        this.requestChallengeIndicator = getGeneratedRequestChallengeIndicator();
        this.threeDsMethodNotificationUrl = getGeneratedThreeDsMethodNotificationUrl();
        this.challengeNotificationUrl = getGeneratedChallengeNotificationUrl();
        this.browserDetails = browserDetails;
        this.authenticationType = getAuthenticationType();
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

    public String getRequestChallengeIndicator() {
        return requestChallengeIndicator;
    }

    public void setRequestChallengeIndicator(String requestChallengeIndicator) {
        this.requestChallengeIndicator = requestChallengeIndicator;
    }

    public String getThreeDsMethodNotificationUrl() {
        return threeDsMethodNotificationUrl;
    }

    public void setThreeDsMethodNotificationUrl(String threeDsMethodNotificationUrl) {
        this.threeDsMethodNotificationUrl = threeDsMethodNotificationUrl;
    }

    public String getChallengeNotificationUrl() {
        return challengeNotificationUrl;
    }

    public void setChallengeNotificationUrl(String challengeNotificationUrl) {
        this.challengeNotificationUrl = challengeNotificationUrl;
    }

    public BrowserDetails getBrowserDetails() {
        return browserDetails;
    }

    public void setBrowserDetails(BrowserDetails browserDetails) {
        this.browserDetails = browserDetails;
    }

    /**
     * Ignores the field and always returns the name of AuthenticationType.PAYMENT. A value stored
     * through the setter or the full constructor is not what this method reports, while Gson,
     * which reads fields directly, serializes the stored value.
     */
    public String getAuthenticationType() {
        return AuthenticationType.PAYMENT.name();
    }

    public void setAuthenticationType(String authenticationType) {
        this.authenticationType = authenticationType;
    }

    /**
     * Uses the enum's name(), so the JSON carries the constant's identifier exactly as spelled.
     * Renaming the constant changes the value sent.
     */
    private String getGeneratedRequestChallengeIndicator() {
        return RequestChallengeIndicatorType.CHALLENGE_REQUESTED_MANDATE.name();
    }
    /**
     * Same fixed address as the default in PostInit3ds1Request's short constructor.
     */
    private String getGeneratedChallengeNotificationUrl() {
        return "http://beta.paygate.example/masterpass/callback3ds";
    }
    /**
     * A fixed address for the 3DS method notification, separate from the challenge notification
     * URL.
     */
    private String getGeneratedThreeDsMethodNotificationUrl() {
        return "https://webhook.site/ss";
    }
}
