package pl.tallatia.cofinapp.module.api.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Points a payment at the 3-D Secure authentication that approved it.
 */
public class ExternalAuthentication implements Serializable {

    /**
     * The id of the authentication that approved the payment, sent under "authenticationId".
     */
    @SerializedName("authenticationId")
    String authenticationId;

    public ExternalAuthentication(String authenticationId) {
        this.authenticationId = authenticationId;
    }
}
