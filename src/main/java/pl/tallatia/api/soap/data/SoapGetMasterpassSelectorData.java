/*
 * Bundles the four inputs of a Masterpass selector request: a callback URL, a partner id, a
 * currency and a ShoppingCart. The constructor sets them and the getters read them back. There are
 * no setters, so the values cannot be replaced after construction.
 */
package pl.tallatia.api.soap.data;

import pl.tallatia.api.soap.ShoppingCart;

public class SoapGetMasterpassSelectorData {

    private String callbackUrl;
    private String partnerId;
    private String currency;
    private ShoppingCart shoppingCart;

    /**
     * No argument is checked, so a null given here comes back unchanged from the matching getter.
     */
    public SoapGetMasterpassSelectorData(String callbackUrl, String partnerId,
                                         String currency, ShoppingCart shoppingCart) {
        this.callbackUrl = callbackUrl;
        this.partnerId = partnerId;
        this.currency = currency;
        this.shoppingCart = shoppingCart;
    }

    public String getCallbackUrl() {
        return callbackUrl;
    }

    public String getCurrency() {
        return currency;
    }

    public String getPartnerId() {
        return partnerId;
    }

    public ShoppingCart getShoppingCart() {
        return shoppingCart;
    }

}
