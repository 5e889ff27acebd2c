/*
 * Receives each string the page's JavaScript passes to ThreeDSJavaScriptInterface.setData.
 */
package pl.tallatia.cofinapp.module.ui.cardVerify3ds;

/**
 * Javascript listener
 */
public interface ThreeDSJavaScriptListener {
    void onPares(String pares);
}
