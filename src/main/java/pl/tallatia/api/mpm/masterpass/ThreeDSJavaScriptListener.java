/*
 * Receives the string a 3DS page passes to setData.
 */
package pl.tallatia.api.mpm.masterpass;

public interface ThreeDSJavaScriptListener {
    void onPares(String pares);
}
