/*
 * Holds a payment-initialization reply: transaction id, amount, session token, and the type, value
 * type and length of the security code to ask for. Each field is filled by its own setter and has
 * no getter.
 */
package pl.tallatia.api.soap;

/**
 * Class represents CallPayInitializePayment response from server.
 */
public class CallpayInitializePaymentSoapEngineResponse extends SoapEngineResponse {
    private String transactionId;
    private int amount;
    private String securityCodeType;
    private String securityCodeValueType;
    /**
     * Stays 0, and the String fields stay null, until their setters are called.
     */
    private int securityCodeValueLength;
    private String sessionToken;

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public void setSecurityCodeType(String securityCodeType) {
        this.securityCodeType = securityCodeType;
    }

    public void setSecurityCodeValueType(String securityCodeValueType) {
        this.securityCodeValueType = securityCodeValueType;
    }

    public void setSecurityCodeValueLength(int securityCodeValueLength) {
        this.securityCodeValueLength = securityCodeValueLength;
    }

    public void setSessionToken(String sessionToken) {
        this.sessionToken = sessionToken;
    }
}
