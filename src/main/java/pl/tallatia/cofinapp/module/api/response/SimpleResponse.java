package pl.tallatia.cofinapp.module.api.response;

import com.google.gson.annotations.SerializedName;

import pl.tallatia.cofinapp.module.api.core.ApiStatus;

/**
 * Base of every response: the server's status, given by the name of an ApiStatus.RESPONSE_STATUS
 * constant, and an optional message.
 */
public class SimpleResponse {

    /**
     * Must match an enum constant name exactly. Renaming a constant turns that server status into
     * UNKNOWN_ERROR.
     */
    @SerializedName("status")
    String status;

    @SerializedName("message")
    String message;

    /**
     * Never null: a missing or unrecognised status name becomes UNKNOWN_ERROR.
     */
    public ApiStatus.RESPONSE_STATUS getEnumStatus() {
        try {
            // valueOf throws NullPointerException on null and IllegalArgumentException on an
            // unknown name; both end in the catch.
            return ApiStatus.RESPONSE_STATUS.valueOf(status);
        } catch (Exception e) {
            return ApiStatus.RESPONSE_STATUS.UNKNOWN_ERROR;
        }
    }

    public String getMessage() {
        return message;
    }
}
