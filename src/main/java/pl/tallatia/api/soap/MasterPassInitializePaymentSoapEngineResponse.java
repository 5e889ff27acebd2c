/*
 * Carries the reply to a payment initialization: the inherited status and connection status plus
 * an authorization URL and a card id, both null until their setters store a value.
 */
package pl.tallatia.api.soap;

public class MasterPassInitializePaymentSoapEngineResponse extends SoapEngineResponse {
    private String authorizationUrl;

    private String cardId;

    public void setAuthorizationUrl(String authorizationUrl) {
        this.authorizationUrl = authorizationUrl;
    }

    public void setCardId(String cardId) {
        this.cardId = cardId;
    }

    public String getAuthorizationUrl() {
        return authorizationUrl;
    }

    public String getCardId() {
        return cardId;
    }

    /**
     * Payment initialized successfully.
     */
    public static final int STATUS_OK = 1;
    /**
     * Session token has expired.
     */
    public static final int STATUS_SESSION_EXPIRED = 5;
    /**
     * These codes are compared with the inherited status field; 2 and 5 have the same meanings as
     * in PaySoapEngineResponse.
     */
    public static final int STATUS_TRANSACTION_REJECTED = 2;

}
