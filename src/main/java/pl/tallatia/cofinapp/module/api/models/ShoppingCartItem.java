package pl.tallatia.cofinapp.module.api.models;

import java.io.Serializable;

/**
 * One line of an InApp shopping cart; Serializable, as InAppPayment travels in a Bundle. None of
 * its fields are read.
 */
public class ShoppingCartItem implements Serializable {
}
