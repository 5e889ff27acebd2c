package pl.tallatia.cofinapp.module.api.request.InAppRequests;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import pl.tallatia.cofinapp.module.api.models.ShoppingCartItem;

/**
 * Gson body that starts a connected checkout for a paired wallet. It is handed back on
 * onUserNotPaired, so the same purchase can go on as a checkout with pairing.
 */
public class PostInitializeConnectedCheckoutRequest {

    @SerializedName("currency")
    @Expose
    private String currency;
    /**
     * A primitive, so it is sent as 0 when never set.
     */
    @SerializedName("subtotal")
    @Expose
    private int subtotal;
    @SerializedName("shoppingCart")
    @Expose
    private ArrayList<ShoppingCartItem> shoppingCart;
    @SerializedName("callbackUrl")
    @Expose
    private String callbackUrl;

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public int getSubtotal() {
        return subtotal;
    }

    public void setSubtotal(int subtotal) {
        this.subtotal = subtotal;
    }

    /**
     * Returns the list itself, not a copy. The getters let the same purchase be carried over into
     * a checkout with pairing.
     */
    public ArrayList<ShoppingCartItem> getShoppingCart() {
        return shoppingCart;
    }

    public void setShoppingCart(ArrayList<ShoppingCartItem> shoppingCart) {
        this.shoppingCart = shoppingCart;
    }

    /**
     * There is no getter, so only Gson reads the callback URL.
     */
    public void setCallbackUrl(String callbackUrl) {
        this.callbackUrl = callbackUrl;
    }
}
