package pl.tallatia.cofinapp.module.api.response.CofApiResponses;

/**
 * Kinds of 3DS authentication flow returned by getSelectedType in the two 3DS2 response classes.
 */
public enum Auth3DSType {
    FRICTIONLESS,
    METHOD_3DS,
    CHALLENGE,
    UNKNOWN
}
