/*
 * Wraps a single userId for a session token call. The constructor sets it, and setUserId returns
 * this so calls can be chained.
 */
package pl.tallatia.cofinapp.module.api.request.InAppRequests;

import com.google.gson.annotations.SerializedName;

public class PostGetSessionTokenRequest {

    @SerializedName("userId")
    String userId;

    public PostGetSessionTokenRequest(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }

    public PostGetSessionTokenRequest setUserId(String userId) {
        this.userId = userId;
        return this;
    }
}
