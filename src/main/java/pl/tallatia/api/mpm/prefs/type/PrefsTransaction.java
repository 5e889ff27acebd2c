/*
 * Holds the state of one payment session: the setup data from TallatiaApiPayment, the card list
 * and the selected card, the card to verify, a redirect URL and pending 3DS data. A static field
 * caches the current instance. get returns that cached instance, otherwise loads the saved one
 * from Prefs, and throws if neither exists. Setters change only the object, so a change is
 * persisted only when commit is called afterwards.
 */
package pl.tallatia.api.mpm.prefs.type;

import android.content.Context;

import java.util.ArrayList;

import pl.tallatia.api.mpm.core.TallatiaApiProduct;
import pl.tallatia.api.mpm.prefs.Prefs;
import pl.tallatia.api.soap.Card;

public class PrefsTransaction  {
    private String applicationNameReal;
    private String merchantName;
    private String partnerName;
    private String redirectUrl;
    private String cardId;

    private int partnerId;

    private ArrayList<Card> cards;
    private ArrayList<TallatiaApiProduct> products;

    private Transaction3DS transaction3ds;

    private Card card;
    private Card cardToVerify;

    /**
     * Set by both initTransaction and commit, so get returns an initialized object even before it
     * has been persisted.
     */
    private static PrefsTransaction prefs = null;

    /**
     * The whole object, with its cards, products and 3DS data, is written under one key, replacing
     * what was saved before.
     */
    public void commit(Context context){
        prefs = this;
        Prefs serwisPrefs = new Prefs(context);
        serwisPrefs.setPrefsTransaction(this);
    }

    /**
     * The cache takes priority, so a stored copy is read only when the cache is empty, for example
     * in a new process.
     */
    public static PrefsTransaction get(Context context){
        if(prefs != null){
            return prefs;
        }

        Prefs prefs = new Prefs(context);
        PrefsTransaction serwisData = prefs.getPrefsTransaction();
        if(serwisData == null){
            // Reached only when nothing is cached and nothing is stored, which means
            // TallatiaApiPayment was never constructed with this app's preferences.
            throw new IllegalArgumentException("please init obj in TallatiaApiPayment");
        }
        return serwisData;
    }

    /**
     * Overwrites only the setup fields and leaves cards, redirect URL and 3DS data as they were;
     * it does not persist, so commit is needed to save.
     */
    public void initTransaction(String applicationNameReal, String merchantName, String partnerName, int partnerId, ArrayList<TallatiaApiProduct> products){
        this.applicationNameReal = applicationNameReal;
        this.merchantName = merchantName;
        this.partnerName = partnerName;
        this.products = products;
        this.partnerId = partnerId;
        prefs = this;
    }

    public void setCardId(String cardId) {
        this.cardId = cardId;
    }

    public String getCardId() {
        return cardId;
    }

    // init data
    public String getMerchantName() {
        return merchantName;
    }

    public String getPartnerName() {
        return partnerName;
    }

    public int getPartnerId() {
        return partnerId;
    }

    public ArrayList<TallatiaApiProduct> getProducts() {
        return products;
    }

    public void setCards(ArrayList<Card> cards) {
        this.cards = cards;
    }

    public void setCard(Card card) {
        this.card = card;
    }

    public Card getCard() {
        return card;
    }

    public ArrayList<Card> getCards() {
        return cards;
    }

    public void setCardToVerify(Card cardToVerify) {
        this.cardToVerify = cardToVerify;
    }

    public Card getCardToVerify() {
        return cardToVerify;
    }

    public String getRedirectUrl() {
        return redirectUrl;
    }

    public void setRedirectUrl(String redirectUrl) {
        this.redirectUrl = redirectUrl;
    }

    /**
     * After this, getCards returns an empty list rather than null; the redirect URL and 3DS data
     * are kept.
     */
    public void resetCards() {
        this.card = null;
        this.cardId = null;
        this.cards = new ArrayList<Card>();
        this.cardToVerify = null;
    }

    public String getApplicationNameReal() {
        return applicationNameReal;
    }

    public void setTransaction3ds(Transaction3DS transaction3ds) {
        this.transaction3ds = transaction3ds;
    }

    public Transaction3DS getTransaction3ds() {
        return transaction3ds;
    }

    /**
     * Data for a card payment that needs 3DS. Only pares can change after construction, through
     * setPares, so a response can be added to data created earlier.
     */
    public static class Transaction3DS {
        private int paymentId;
        private String cardId;
        private String cvc;
        private String pageContent = null;
        private String pares;

        public Transaction3DS(int paymentId, String cardId, String cvc, String pageContent, String pares) {
            this.paymentId = paymentId;
            this.cardId = cardId;
            this.cvc = cvc;
            this.pageContent = pageContent;
            this.pares = pares;
        }

        public String getCardId() {
            return cardId;
        }

        public String getCvc() {
            return cvc;
        }

        public String getPares() {
            return pares;
        }

        public int getPaymentId() {
            return paymentId;
        }

        public String getPageContent() {
            return pageContent;
        }

        public void setPares(String pares) {
            this.pares = pares;
        }
    }

}
