/*
 * Exposes setData to a WebView's JavaScript under the name "Android" and passes the received
 * string unchanged to the listener's onPares, without any check.
 */
package pl.tallatia.api.mpm.masterpass;

import android.webkit.JavascriptInterface;

public class ThreeDSJavaScriptInterface {
    public static final String JS_OBJECT_NAME = "Android";

    private final ThreeDSJavaScriptListener listener;

    public ThreeDSJavaScriptInterface (ThreeDSJavaScriptListener listener) {
        this.listener = listener;
    }

    @JavascriptInterface
    public void setData(String pares){
        listener.onPares(pares);
    }
}
