/*
 * Sorts a 3-D Secure authentication result into one of four types by which of its string fields
 * are filled in. The constructor stores the eight values as given. getAuth3DSType then tests three
 * field groups in a fixed order: frictionless, then challenge, then method data.
 */
package pl.tallatia.cofinapp.module.api.utils;

import pl.tallatia.cofinapp.module.api.response.CofApiResponses.Auth3DSType;

public class Card3DSVerificationController {
    private final String authenticationStatus;
    private final String transactionXId;
    private final String cavv;
    private final String eci;
    private final String threeDSMethodData;
    private final String acsUrl;
    private final String creq;
    private final String challengeHtmlFormBase64;

    public Card3DSVerificationController(String authenticationStatus, String transactionXId, String cavv,
                                         String eci, String threeDSMethodData, String acsUrl, String creq,
                                         String challengeHtmlFormBase64) {
        this.authenticationStatus = authenticationStatus;
        this.transactionXId = transactionXId;
        this.cavv = cavv;
        this.eci = eci;
        this.threeDSMethodData = threeDSMethodData;
        this.acsUrl = acsUrl;
        this.creq = creq;
        this.challengeHtmlFormBase64 = challengeHtmlFormBase64;
    }

    /**
     * The first group that matches wins, so the order of the checks matters. A response with
     * status, transaction id, cavv and eci all set, plus method data, is FRICTIONLESS, not
     * METHOD_3DS. A response that matches no group is UNKNOWN.
     */
    public Auth3DSType getAuth3DSType() {
        if(isFrictionLess()) {
            return Auth3DSType.FRICTIONLESS;
        } else if(isChallenge()) {
            return Auth3DSType.CHALLENGE;
        } else if(is3DSMethod()) {
            return Auth3DSType.METHOD_3DS;
        } else {
            return Auth3DSType.UNKNOWN;
        }
    }

    /**
     * All four fields must be non-null and non-empty, so a single empty cavv makes this false.
     */
    private boolean isFrictionLess() {
        return authenticationStatus != null && !authenticationStatus.isEmpty() &&
                transactionXId != null && !transactionXId.isEmpty() &&
                cavv != null && !cavv.isEmpty() &&
                eci != null && !eci.isEmpty();
    }

    private boolean is3DSMethod() {
        return threeDSMethodData != null && !threeDSMethodData.isEmpty();
    }

    /**
     * Needs all three of the ACS URL, the creq and the Base64 challenge form; having only two of
     * them falls through to the method check.
     */
    private boolean isChallenge() {
        return acsUrl != null && !acsUrl.isEmpty() &&
                creq != null && !creq.isEmpty() &&
                challengeHtmlFormBase64 != null && !challengeHtmlFormBase64.isEmpty();
    }
}
