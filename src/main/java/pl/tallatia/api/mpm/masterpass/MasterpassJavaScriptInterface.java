/*
 * Bridge that a WebView's JavaScript can call under the name "Android" to report a card id. A
 * reported id is kept and passed to the listener only if it contains "masterpass_"; any other id
 * triggers onCardLoadError. Either way taskEnd becomes true, so a caller polling isTaskEnd learns
 * that the page answered.
 */
package pl.tallatia.api.mpm.masterpass;

import android.webkit.JavascriptInterface;

import pl.tallatia.api.util.Log;

public class MasterpassJavaScriptInterface {

    public static final String TAG = MasterpassJavaScriptInterface.class.getSimpleName();
    public static final String JS_OBJECT_NAME = "Android";

    private MasterpassJavaScriptListener listener;

    private String cardId;
    /**
     * Set to true on the first setCardId call, whether that id was accepted or rejected; it is
     * never reset.
     */
    private boolean taskEnd = false;

    public MasterpassJavaScriptInterface(MasterpassJavaScriptListener listener) {
        this.listener = listener;
    }

    /**
     * WebView calls JavascriptInterface methods on its own background thread, so the listener runs
     * off the main thread.
     */
    @JavascriptInterface
    public void setCardId(String cardId) {
        this.taskEnd = true;
        Log.d(TAG, "JS method setCardId: cardId " + cardId);
        // A null id from the page would throw NullPointerException here, after taskEnd is already
        // true.
        if (cardId.contains("masterpass_")) {
            this.cardId = cardId;
            listener.onCardLoaded(cardId);
        } else {
            listener.onCardLoadError();
        }
    }

    public boolean isTaskEnd(){
        return taskEnd;
    }

    public String getCardId() {
        return cardId;
    }
}
