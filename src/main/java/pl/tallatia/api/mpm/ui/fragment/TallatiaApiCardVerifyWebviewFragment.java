/*
 * Shows the 3DS page HTML held in the stored Transaction3DS in a WebView. JavaScript is enabled
 * and a ThreeDSJavaScriptInterface is bound with this fragment as its listener. When onPares
 * receives a pares value, it is saved into the stored transaction and
 * TallatiaApiCardVerifyActivity starts. The result code that activity returns is passed on
 * unchanged to this fragment's host, which then finishes.
 */
package pl.tallatia.api.mpm.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import pl.tallatia.api.mpm.R;
import pl.tallatia.api.mpm.core.TallatiaApiPayment;
import pl.tallatia.api.mpm.masterpass.ThreeDSJavaScriptInterface;
import pl.tallatia.api.mpm.masterpass.ThreeDSJavaScriptListener;
import pl.tallatia.api.mpm.prefs.type.PrefsTransaction;
import pl.tallatia.api.mpm.ui.activity.TallatiaApiCardVerifyActivity;
import pl.tallatia.api.util.Log;

public class TallatiaApiCardVerifyWebviewFragment extends TallatiaApiBaseFragment
        implements ThreeDSJavaScriptListener {

    private static final String TAG = TallatiaApiCardVerifyWebviewFragment.class.getSimpleName();

    // local
    private ThreeDSJavaScriptInterface mJavaScriptInterface;
    private boolean mAsyncTaskWorking = false;

    // view
    private WebView mWebView;

    // methods
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.upaidapi_fragment_card_verify_webview, container, false);
        setHasOptionsMenu(true);
        findViews(view);

        PrefsTransaction prefsTransaction = PrefsTransaction.get(getAppContext());
        PrefsTransaction.Transaction3DS transaction3DS = prefsTransaction.getTransaction3ds();
        String html = transaction3DS.getPageContent();

        Log.d(TAG, "preparing 3DS html content and start webview");
        // Removing every comment marker turns any commented-out markup in the stored page into
        // live content before it is loaded.
        html = html.replace("<!--", "");
        html = html.replace("-->", "");
        initWebView(html);

        return view;
    }

    private void findViews(View layout) {
        mWebView = (WebView) layout.findViewById(R.id.upaidapi_fragment_cardverifywebview_webview);
    }

    private void initWebView(String html) {
        mWebView.getSettings().setJavaScriptEnabled(true);
        mJavaScriptInterface = new ThreeDSJavaScriptInterface(this);
        // Scripts in the loaded page reach the interface object under the name "Android".
        mWebView.addJavascriptInterface(mJavaScriptInterface, "Android");

        Log.d(TAG, "content html " + html);
        mWebView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result from the mPIN activity, including a cancel, ends this screen with the same
        // code, so the host's caller receives that outcome.
        getActivity().setResult(resultCode);
        getActivity().finish();

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onPares(String pares) {
        Log.d(TAG, "JS onPares data " + pares);

        PrefsTransaction prefsTransaction = PrefsTransaction.get(getAppContext());

        PrefsTransaction.Transaction3DS transaction3DS = prefsTransaction.getTransaction3ds();
        // The pares is written into the stored transaction and committed before the next activity
        // starts, because only prefs carry it on; the intent has no extras.
        transaction3DS.setPares(pares);
        prefsTransaction.setTransaction3ds(transaction3DS);
        prefsTransaction.commit(getAppContext());

        Log.d(TAG, "starting verify confirm by setting mPIN");
        Intent intent = new Intent(getActivity(), TallatiaApiCardVerifyActivity.class);
        startActivityForResult(intent, TallatiaApiPayment.UPAIDAPI_REQUEST_CODE_CARD_VERIFY);
    }

    // menu
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (mAsyncTaskWorking) {
            return false;
        }
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            getActivity().onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
