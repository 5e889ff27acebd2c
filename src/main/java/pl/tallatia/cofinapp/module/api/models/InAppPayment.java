/*
 * Bundles the data for one in-app payment so it can be passed around as a Serializable object.
 * Instances come from the full constructor or from the empty one followed by chained setters, each
 * of which returns this. Money values are kept as Strings. getAmountAsFloat is the only method
 * that interprets one of them.
 */
package pl.tallatia.cofinapp.module.api.models;

import java.io.Serializable;
import java.util.ArrayList;

public class InAppPayment implements Serializable {
    String partnerId;
    String merchant;
    String currency;
    String subtotal;
    ArrayList<ShoppingCartItem> cartList;
    String itemId, amount, shopName;

    /**
     * Stores the caller's list reference itself, so later changes to that list show up through
     * getCartList.
     */
    public InAppPayment(String partnerId, String merchant, String currency, String subtotal, ArrayList<ShoppingCartItem> cartList, String itemId, String amount, String shopName) {
        this.partnerId = partnerId;
        this.merchant = merchant;
        this.currency = currency;
        this.subtotal = subtotal;
        this.cartList = cartList;
        this.itemId = itemId;
        this.amount = amount;
        this.shopName = shopName;
    }

    public InAppPayment() {
    }

    public String getShopName() {
        return shopName;
    }

    public InAppPayment setShopName(String shopName) {
        this.shopName = shopName;
        return this;
    }

    /**
     * Reads amount as a whole number of hundredths. Multiplying by 1d turns the int into a double
     * before dividing, which avoids integer division. For example, "1999" becomes 1999.0 / 100 =
     * 19.99 and is then narrowed to float. A null, empty, decimal ("19.99") or out-of-int-range
     * amount makes Integer.parseInt throw NumberFormatException.
     */
    public float getAmountAsFloat() {
        return (float) (Integer.parseInt(getAmount()) * 1d / 100d);
    }

    public String getMerchant() {
        return merchant;
    }

    public InAppPayment setMerchant(String merchant) {
        this.merchant = merchant;
        return this;
    }

    public String getAmount() {
        return amount;
    }

    public InAppPayment setAmount(String amount) {
        this.amount = amount;
        return this;
    }

    public String getPartnerId() {
        return partnerId;
    }

    public InAppPayment setPartnerId(String partnerId) {
        this.partnerId = partnerId;
        return this;
    }


    public String getCurrency() {
        return currency;
    }

    public InAppPayment setCurrency(String currency) {
        this.currency = currency;
        return this;
    }

    public String getSubtotal() {
        return subtotal;
    }

    public InAppPayment setSubtotal(String subtotal) {
        this.subtotal = subtotal;
        return this;
    }

    public ArrayList<ShoppingCartItem> getCartList() {
        return cartList;
    }

    public InAppPayment setCartList(ArrayList<ShoppingCartItem> cartList) {
        this.cartList = cartList;
        return this;
    }

    public String getItemId() {
        return itemId;
    }

    public InAppPayment setItemId(String itemId) {
        this.itemId = itemId;
        return this;
    }
}
