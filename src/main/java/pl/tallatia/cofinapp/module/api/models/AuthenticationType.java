/*
 * Lists the authentication kinds. Each constant passes its own identifier as a string to the
 * constructor, which keeps it in a private final field.
 */
package pl.tallatia.cofinapp.module.api.models;

public enum AuthenticationType {
    ADD_CARD("ADD_CARD"),
    VERIFY_CARDHOLDER("VERIFY_CARDHOLDER"),
    QUASI_CASH("QUASI_CASH"),
    PAYMENT("PAYMENT"),
    COF_INITIAL("COF_INITIAL"),
    INSTALLMENT_PAYMENT("INSTALLMENT_PAYMENT"),
    RECURRING_INITIAL("RECURRING_INITIAL"),
    MOTO("MOTO"),
    RECURRING_SUBSEQUENT("RECURRING_SUBSEQUENT");

    private final String name;

    AuthenticationType(String s) {
        name = s;
    }}
