package pl.tallatia.cofinapp.module.ui.cardVerify3ds;

import android.webkit.JavascriptInterface;

public class ThreeDSJavaScriptInterface {

    /**
     * Name under which the page's JavaScript sees this object; the page calls setData on it, so
     * renaming breaks the page side.
     */
    public static final String JS_OBJECT_NAME = "Android";

    private final ThreeDSJavaScriptListener listener;

    public ThreeDSJavaScriptInterface(ThreeDSJavaScriptListener listener) {
        this.listener = listener;
    }

    /**
     * --- Javascript interface ---
     *
     * Called from the page's JavaScript; passes the received data to the listener
     *
     * @param data value sent by the page
     */
    @JavascriptInterface
    public void setData(String data) {
        // Runs on a WebView background thread, not the UI thread, so the listener must post any UI
        // work itself.
        listener.onPares(data);
    }
}
