/*
 * Serializable holder for one card payment's verification data, passed between screens inside a
 * Bundle. CardVerifyAmountFragment reads it under the key "transaction". The constructor fills
 * every field except requireAmount, and both setters return this so calls can be chained after
 * construction.
 */
package pl.tallatia.cofinapp.module.ui.cardVerify3ds;

import java.io.Serializable;

public class Transaction3DS implements Serializable {

    private int paymentId;
    private String cardId;
    private String cvc;
    /**
     * The constructor always overwrites this initializer, so the field is null only when null is
     * passed in.
     */
    private String pageContent = null;
    private String pares;
    /**
     * The constructor does not set this, so it stays false unless setRequireAmount(true) is
     * called.
     */
    private boolean requireAmount = false;

    public Transaction3DS(int paymentId, String cardId, String cvc, String pageContent, String pares) {
        this.paymentId = paymentId;
        this.cardId = cardId;
        this.cvc = cvc;
        this.pageContent = pageContent;
        this.pares = pares;
    }

    public boolean isRequireAmount() {
        return requireAmount;
    }

    public Transaction3DS setRequireAmount(boolean requireAmount) {
        this.requireAmount = requireAmount;
        return this;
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

    public Transaction3DS setPares(String pares) {
        this.pares = pares;
        return this;
    }
}
