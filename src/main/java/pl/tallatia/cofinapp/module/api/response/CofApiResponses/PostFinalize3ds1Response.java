/*
 * Holds the authentication id and status code returned after the PaRes is sent, and turns the code
 * into an AuthenticationStatus on request.
 */
package pl.tallatia.cofinapp.module.api.response.CofApiResponses;

import com.google.gson.annotations.SerializedName;

import pl.tallatia.cofinapp.module.api.core.ApiStatus;
import pl.tallatia.cofinapp.module.api.response.SimpleResponse;

/**
 * Response to finalizing a 3DS1 authentication with the PaRes from the bank page.
 */
public class PostFinalize3ds1Response extends SimpleResponse {

    @SerializedName("authenticationId")
    String authenticationId;

    @SerializedName("authenticationStatus")
    String authenticationStatus;

    public String getAuthenticationId() {
        return authenticationId;
    }

    /**
     * Any exception from getNameByCode is caught and becomes UNKNOWN_ERROR, so a bad or missing
     * code does not throw here.
     */
    public ApiStatus.AuthenticationStatus getAuthenticationEnumStatus() {
        try {
            return ApiStatus.AuthenticationStatus.getNameByCode(authenticationStatus);
        } catch (Exception e) {
            return ApiStatus.AuthenticationStatus.UNKNOWN_ERROR;
        }
    }
}
