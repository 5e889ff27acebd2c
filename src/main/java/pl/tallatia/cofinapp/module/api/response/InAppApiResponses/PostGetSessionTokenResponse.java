/*
 * Carries a session token and its expiry as returned by the server; both setters return this, so
 * the two values can be set in one chained expression.
 */
package pl.tallatia.cofinapp.module.api.response.InAppApiResponses;

import com.google.gson.annotations.SerializedName;

import pl.tallatia.cofinapp.module.api.response.SimpleResponse;

public class PostGetSessionTokenResponse extends SimpleResponse {

    @SerializedName("sessionToken")
    String sessionToken;

    /**
     * Kept as the raw string; nothing here parses it into a time.
     */
    @SerializedName("expirationTime")
    String expirationTime;

    /**
     * Gson does not need this constructor, because it can create the object without calling one;
     * the constructor only serves code that builds the response directly.
     */
    public PostGetSessionTokenResponse(String sessionToken, String expirationTime) {

        this.sessionToken = sessionToken;
        this.expirationTime = expirationTime;
    }

    public String getSessionToken() {

        return sessionToken;
    }

    public PostGetSessionTokenResponse setSessionToken(String sessionToken) {

        this.sessionToken = sessionToken;
        return this;
    }

    public String getExpirationTime() {

        return expirationTime;
    }

    public PostGetSessionTokenResponse setExpirationTime(String expirationTime) {

        this.expirationTime = expirationTime;
        return this;
    }
}
