/*
 * Holds the authentication id and the pares value sent to finish a 3DS1 authentication. Both are
 * stored as given, and Gson writes them under the keys "authenticationId" and "pares".
 */
package pl.tallatia.cofinapp.module.api.request.CofRequests;

import com.google.gson.annotations.SerializedName;

public class PostFinalize3ds1Request{
    @SerializedName("authenticationId")
    String authenticationId;
    @SerializedName("pares")
    String pares;

    public PostFinalize3ds1Request(String authenticationId, String pares) {
        this.authenticationId = authenticationId;
        this.pares = pares;
    }

    public String getAuthenticationId() {
        return authenticationId;
    }

    public void setAuthenticationId(String authenticationId) {
        this.authenticationId = authenticationId;
    }

    public String getPares() {
        return pares;
    }

    public void setPares(String pares) {
        this.pares = pares;
    }
}
