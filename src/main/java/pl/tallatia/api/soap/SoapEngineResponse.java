package pl.tallatia.api.soap;

/**
 * This is the base for all responses. connectionStatus describes the transport, while status holds
 * the operation-specific code from the server.
 */
public class SoapEngineResponse {

    /**
     * Device internet connection error
     */
    public static final byte CONNECTION_STATUS_ERROR_NETWORK = 1;
    /**
     * Login credentials not correct
     */
    public static final byte CONNECTION_STATUS_ERROR_LOGIN 	 = 2;
    /**
     * Server side error, not 200 OK response
     */
    public static final byte CONNECTION_STATUS_ERROR_HTTP = 3;
    /**
     * Everything is ok
     */
    public static final byte CONNECTION_STATUS_OK = 0;

    /**
     * Checks connection status and if failed - what type of error occurred
     */
    public byte connectionStatus = CONNECTION_STATUS_ERROR_NETWORK;

    /**
     * General tallatia status
     */
    public int status;
    /**
     * These are never set by the code shown here, so they stay 0 unless a subclass sets them.
     */
    public int loginStatus;
    public int httpStatus;
    String errorMsg;

    public byte getConnectionStatus() {
        return connectionStatus;
    }

    public int getStatus() {
        return status;
    }

    public int getLoginStatus() {
        return loginStatus;
    }

    public int getHttpStatus() {
        return httpStatus;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
