/*
 * Maps the server's reply to initializing a connected checkout: Gson fills the SimpleResponse
 * fields along with tokens, identifiers, a profile, lists of cards and addresses, and redirect and
 * authorize URLs. Callers read these through getters. Only setSessionToken returns this; every
 * other setter returns void, so only that call can start a chain. Any field whose key the JSON
 * omits stays null.
 */
package pl.tallatia.cofinapp.module.api.response.InAppApiResponses;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import pl.tallatia.cofinapp.module.api.models.AddressesItem;
import pl.tallatia.cofinapp.module.api.models.CardsItem;
import pl.tallatia.cofinapp.module.api.models.Profile;
import pl.tallatia.cofinapp.module.api.response.SimpleResponse;

public class PostInitializeConnectedCheckoutResponse extends SimpleResponse {

    @SerializedName("sessionToken")
    @Expose
    private String sessionToken;
    @SerializedName("requestToken")
    @Expose
    private String requestToken;
    @SerializedName("merchantCheckoutId")
    @Expose
    private String merchantCheckoutId;
    @SerializedName("preCheckoutTransactionId")
    @Expose
    private String preCheckoutTransactionId;
    @SerializedName("longAccessToken")
    @Expose
    private String longAccessToken;
    /**
     * Declared as Object, so Gson builds whatever shape the JSON holds: a map for an object, a
     * list for an array, a String, a Double for a number, a Boolean, or null; callers must check
     * the runtime type before casting.
     */
    @SerializedName("acceptableCards")
    @Expose
    private Object acceptableCards;
    @SerializedName("walletName")
    @Expose
    private String walletName;
    @SerializedName("preCheckoutCardId")
    @Expose
    private String preCheckoutCardId;
    /**
     * A string rather than a number, so any arithmetic on the expiry needs parsing first.
     */
    @SerializedName("oauthExpiresIn")
    @Expose
    private String oauthExpiresIn;
    @SerializedName("consumerWalletId")
    @Expose
    private String consumerWalletId;
    /**
     * The same Object handling as acceptableCards applies here and to authorizeUrl.
     */
    @SerializedName("callbackConfirmed")
    @Expose
    private Object callbackConfirmed;
    @SerializedName("profile")
    @Expose
    private Profile profile;
    @SerializedName("preCheckoutShippingAddressId")
    @Expose
    private String preCheckoutShippingAddressId;
    /**
     * Initialised to null, not to an empty list, so when the JSON omits cards the getter returns
     * null and callers must check for null before iterating.
     */
    @SerializedName("cards")
    @Expose
    private ArrayList<CardsItem> cards = null;
    @SerializedName("authorizeUrl")
    @Expose
    private Object authorizeUrl;
    /**
     * Typed as String, unlike authorizeUrl, which is left as Object.
     */
    @SerializedName("redirectUrl")
    @Expose
    private String redirectUrl;
    /**
     * Like cards, this is null by default rather than empty.
     */
    @SerializedName("addresses")
    @Expose
    private ArrayList<AddressesItem> addresses = null;

    public String getSessionToken() {

        return sessionToken;
    }

    /**
     * Returns this so a caller can chain further calls on the same response.
     */
    public PostInitializeConnectedCheckoutResponse setSessionToken(String sessionToken) {

        this.sessionToken = sessionToken;
        return this;
    }

    /**
     * Returns the stored list itself, so changes a caller makes to it are seen by later
     * getAddresses calls.
     */
    public ArrayList<AddressesItem> getAddresses() {

        return addresses;
    }

    public void setAddresses(ArrayList<AddressesItem> addresses) {

        this.addresses = addresses;
    }

    public String getRedirectUrl() {

        return redirectUrl;
    }

    public void setRedirectUrl(String redirectUrl) {

        this.redirectUrl = redirectUrl;
    }

    /**
     * Because this getter returns Object, a caller that needs a URL string checks instanceof
     * String before casting.
     */
    public Object getAuthorizeUrl() {

        return authorizeUrl;
    }

    public void setAuthorizeUrl(Object authorizeUrl) {

        this.authorizeUrl = authorizeUrl;
    }

    /**
     * As with addresses, this is null when the key is absent, and the returned list is the one
     * held in the field.
     */
    public ArrayList<CardsItem> getCards() {

        return cards;
    }

    public void setCards(ArrayList<CardsItem> cards) {

        this.cards = cards;
    }

    public String getPreCheckoutShippingAddressId() {

        return preCheckoutShippingAddressId;
    }

    public void setPreCheckoutShippingAddressId(String preCheckoutShippingAddressId) {

        this.preCheckoutShippingAddressId = preCheckoutShippingAddressId;
    }

    public Profile getProfile() {

        return profile;
    }

    public void setProfile(Profile profile) {

        this.profile = profile;
    }

    public Object getCallbackConfirmed() {

        return callbackConfirmed;
    }

    public void setCallbackConfirmed(Object callbackConfirmed) {

        this.callbackConfirmed = callbackConfirmed;
    }

    public String getConsumerWalletId() {

        return consumerWalletId;
    }

    public void setConsumerWalletId(String consumerWalletId) {

        this.consumerWalletId = consumerWalletId;
    }

    public String getOauthExpiresIn() {

        return oauthExpiresIn;
    }

    public void setOauthExpiresIn(String oauthExpiresIn) {

        this.oauthExpiresIn = oauthExpiresIn;
    }

    public String getPreCheckoutCardId() {

        return preCheckoutCardId;
    }

    public void setPreCheckoutCardId(String preCheckoutCardId) {

        this.preCheckoutCardId = preCheckoutCardId;
    }

    public String getWalletName() {

        return walletName;
    }

    public void setWalletName(String walletName) {

        this.walletName = walletName;
    }

    public Object getAcceptableCards() {

        return acceptableCards;
    }

    public void setAcceptableCards(Object acceptableCards) {

        this.acceptableCards = acceptableCards;
    }

    public String getRequestToken() {

        return requestToken;
    }

    public void setRequestToken(String requestToken) {

        this.requestToken = requestToken;
    }

    public String getMerchantCheckoutId() {

        return merchantCheckoutId;
    }

    public void setMerchantCheckoutId(String merchantCheckoutId) {

        this.merchantCheckoutId = merchantCheckoutId;
    }

    public String getLongAccessToken() {

        return longAccessToken;
    }

    public void setLongAccessToken(String longAccessToken) {

        this.longAccessToken = longAccessToken;
    }

    public String getPreCheckoutTransactionId() {

        return preCheckoutTransactionId;
    }

    public void setPreCheckoutTransactionId(String preCheckoutTransactionId) {

        this.preCheckoutTransactionId = preCheckoutTransactionId;
    }
}
