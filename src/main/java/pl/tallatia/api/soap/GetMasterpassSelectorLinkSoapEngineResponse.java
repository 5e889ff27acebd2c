/*
 * Holds the reply to a Masterpass selector link request: the inherited status and connection
 * status plus text values from the server. SoapEngineMasterpass creates an instance and fills the
 * values through the setters only when the parsed status equals STATUS_OK, so on any other status,
 * or when the call fails, they stay null.
 */
package pl.tallatia.api.soap;

public class GetMasterpassSelectorLinkSoapEngineResponse extends SoapEngineResponse {
    /**
     * All five text fields start as null and are never parsed here, so callers should check status
     * before reading any of them.
     */
    private String callbackConfirmed;
    private String oauthExpireIn;
    private String authorizeUrl;
    private String requestToken;
    private String redirectUrl;

    public static final int STATUS_WRONG_PARTNER_ID = 3;
    /**
     * generic error
     */
    public static final int STATUS_ERROR 			= 2;
    /**
     * success
     */
    public static final int STATUS_OK = 1;
    
	/**
     * Application side error
     */    
	public static final int STATUS_UNEXCEPTED_ERROR = 7;
    
    public String getCallbackConfirmed() {
        return callbackConfirmed;
    }

    public void setCallbackConfirmed(String callbackConfirmed) {
        this.callbackConfirmed = callbackConfirmed;
    }

    public String getOauthExpireIn() {
        return oauthExpireIn;
    }

    public void setOauthExpireIn(String oauthExpireIn) {
        this.oauthExpireIn = oauthExpireIn;
    }

    public String getAuthorizeUrl() {
        return authorizeUrl;
    }

    public void setAuthorizeUrl(String authorizeUrl) {
        this.authorizeUrl = authorizeUrl;
    }

    public String getRequestToken() {
        return requestToken;
    }

    public void setRequestToken(String requestToken) {
        this.requestToken = requestToken;
    }

    public String getRedirectUrl() {
        return redirectUrl;
    }

    public void setRedirectUrl(String redirectUrl) {
        this.redirectUrl = redirectUrl;
    }
}
