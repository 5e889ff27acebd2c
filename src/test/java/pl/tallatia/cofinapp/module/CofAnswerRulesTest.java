/*
 * Parses JSON answers with Gson into the module's response types and checks the enum each type
 * derives from its raw fields. Gson's fromJson reads the single-quoted JSON written here. One test
 * covers the mapping of status names and 3-D Secure result codes. The other covers which 3-D
 * Secure 2 path getSelectedType picks, depending on which fields are present or empty.
 */
package pl.tallatia.cofinapp.module;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;

import org.junit.Test;

import pl.tallatia.cofinapp.module.api.core.ApiStatus.AuthenticationStatus;
import pl.tallatia.cofinapp.module.api.core.ApiStatus.RESPONSE_STATUS;
import pl.tallatia.cofinapp.module.api.response.CofApiResponses.Auth3DSType;
import pl.tallatia.cofinapp.module.api.response.CofApiResponses.PostInit3ds1Response;
import pl.tallatia.cofinapp.module.api.response.CofApiResponses.PostInitialize3DS2AuthenticationResponse;
import pl.tallatia.cofinapp.module.api.response.SimpleResponse;

/**
 * How the module reads the card-on-file server's answers: the status names, the 3-D Secure result
 * codes, and which 3-D Secure 2 path an answer's fields choose.
 */
public class CofAnswerRulesTest {

    /**
     * A single Gson instance is shared by all the parsing helpers.
     */
    private final Gson gson = new Gson();

    @Test
    public void statusesAreReadByNameAndUnknownOnesAreErrors() {
        assertEquals(RESPONSE_STATUS.REFUSED_BY_BANK, status("{'status':'REFUSED_BY_BANK'}"));
        // Both an unrecognised name and a missing field map to UNKNOWN_ERROR rather than failing.
        assertEquals(RESPONSE_STATUS.UNKNOWN_ERROR, status("{'status':'SOMETHING_NEW'}"));
        assertEquals(RESPONSE_STATUS.UNKNOWN_ERROR, status("{}"));

        // Result codes are single letters, and a missing code maps to UNKNOWN_ERROR.
        assertEquals(AuthenticationStatus.ATTEMPTS_PROCESSING_PERFORMED, authentication("{'authenticationStatus':'A'}"));
        assertEquals(AuthenticationStatus.NOT_AUTHORIZED, authentication("{'authenticationStatus':'N'}"));
        assertEquals(AuthenticationStatus.UNKNOWN_ERROR, authentication("{}"));
    }

    @Test
    public void threeDSecure2PathFollowsTheFieldsPresent() {
        // frictionless needs status, transaction id, cavv and eci, and wins over the others
        assertEquals(Auth3DSType.FRICTIONLESS, path("{'authenticationStatus':'N','transactionXId':'t','cavv':'c','eci':'07',"
                + "'acsUrl':'a','creq':'r','challengeHtmlFormBase64':'h'}"));
        // With all three challenge fields present, CHALLENGE wins even when method data is also
        // given.
        assertEquals(Auth3DSType.CHALLENGE, path("{'acsUrl':'a','creq':'r','challengeHtmlFormBase64':'h','threeDSMethodData':'m'}"));
        // a challenge needs all three of its fields
        assertEquals(Auth3DSType.METHOD_3DS, path("{'acsUrl':'a','creq':'r','challengeHtmlFormBase64':'','threeDSMethodData':'m'}"));
        // Without a transaction id frictionless cannot apply, and with no challenge or method
        // fields the path is UNKNOWN.
        assertEquals(Auth3DSType.UNKNOWN, path("{'authenticationStatus':'Y','cavv':'c','eci':'05'}"));
    }

    private RESPONSE_STATUS status(String json) {
        return gson.fromJson(json, SimpleResponse.class).getEnumStatus();
    }

    private AuthenticationStatus authentication(String json) {
        return gson.fromJson(json, PostInit3ds1Response.class).getAuthenticationEnumStatus();
    }

    private Auth3DSType path(String json) {
        // Each helper parses into one response type and returns only the enum its getter derives.
        return gson.fromJson(json, PostInitialize3DS2AuthenticationResponse.class).getSelectedType();
    }
}
