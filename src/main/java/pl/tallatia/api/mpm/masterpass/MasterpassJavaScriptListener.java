/*
 * Callbacks for a card id the page reported: accepted, or rejected.
 */
package pl.tallatia.api.mpm.masterpass;

public interface MasterpassJavaScriptListener {
    public void onCardLoaded(String cardId);

    public void onCardLoadError();
}
