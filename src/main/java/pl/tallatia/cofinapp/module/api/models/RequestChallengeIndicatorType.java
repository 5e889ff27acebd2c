/*
 * Lists the preferences for requesting a challenge. Each constant stores its own identifier string
 * in a private final field.
 */
package pl.tallatia.cofinapp.module.api.models;

public enum RequestChallengeIndicatorType {
    NO_PREFERENCE("NO_PREFERENCE"),
    CHALLENGE_NOT_REQUESTED("CHALLENGE_NOT_REQUESTED"),
    CHALLENGE_REQUESTED_MANDATE("CHALLENGE_REQUESTED_MANDATE"),
    CHALLENGE_PREFER_BY_REQUESTOR_3DS("CHALLENGE_PREFER_BY_REQUESTOR_3DS");

    private final String name;

    RequestChallengeIndicatorType(String s) {
        name = s;
    }
}
