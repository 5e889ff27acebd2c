package pl.tallatia.cofinapp.module.api.request.CofRequests;

import com.google.gson.annotations.SerializedName;

/**
 * Request body that finalizes a 3DS2 authentication after its challenge page.
 */
public class PostFinalize3DS2AuthenticationRequest {

    /**
     * This is the only field, so the body Gson writes is {"authenticationId": ...}.
     */
    @SerializedName("authenticationId")
    String authenticationId;

    public PostFinalize3DS2AuthenticationRequest(String authenticationId) {
        this.authenticationId = authenticationId;
    }
}
