package pl.tallatia.api.mpm.ui.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import pl.tallatia.api.mpm.masterpass.MasterpassJavaScriptInterface;
import pl.tallatia.api.mpm.masterpass.MasterpassJavaScriptListener;
import pl.tallatia.api.mpm.prefs.type.PrefsTransaction;

/**
 * Shows the Masterpass selector page (PrefsTransaction's redirect url). The page hands over the
 * chosen card through the JS object "Android"; its id is stored as the transaction's card id and the
 * result is RESULT_OK, or RESULT_CANCELED when the page reports no card.
 */
public class TallatiaApiMasterpassWebviewActivity extends AppCompatActivity implements MasterpassJavaScriptListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);

        // The selector page needs JavaScript, both to run and to reach the "Android" object.
        webView.getSettings().setJavaScriptEnabled(true);
        // Without a client, links the page follows would open in the external browser instead of
        // this WebView.
        webView.setWebViewClient(new WebViewClient());
        webView.addJavascriptInterface(new MasterpassJavaScriptInterface(this), MasterpassJavaScriptInterface.JS_OBJECT_NAME);
        webView.loadUrl(PrefsTransaction.get(getApplicationContext()).getRedirectUrl());
    }

    /**
     * The card id is committed before finish, so the caller reads it from PrefsTransaction when it
     * gets RESULT_OK.
     */
    @Override
    public void onCardLoaded(final String cardId) {
        // JS calls come on the WebView's own thread
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PrefsTransaction prefsTransaction = PrefsTransaction.get(getApplicationContext());
                prefsTransaction.setCardId(cardId);
                prefsTransaction.commit(getApplicationContext());
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    @Override
    public void onCardLoadError() {
        // Like onCardLoaded, this is called from the WebView's thread; setResult and finish have
        // to run on the main thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }
}
