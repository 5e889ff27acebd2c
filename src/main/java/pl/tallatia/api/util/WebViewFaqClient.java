package pl.tallatia.api.util;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

public class WebViewFaqClient extends WebViewClient {

    private WebView webView;
    private ProgressBar progressBar;

    /**
     * Constructor
     * @param webView WebView object
     * @param progressBar ProgressBar object
     */
    public WebViewFaqClient(WebView webView, ProgressBar progressBar){
        this.webView = webView;
        this.progressBar = progressBar;
        // The page stays hidden behind the progress bar until onPageFinished runs.
        webView.setVisibility(View.INVISIBLE);
        this.progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * On every url loaded in WebView, this method is called.
     * @param view WebView object
     * @param url String to load
     * @return true, the url is loaded into the held WebView by this client
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Every navigation is loaded into the held WebView rather than handed to another app.
        webView.loadUrl(url);
        return true;
    }

    /**
     * After onPageFinished, WebView will be visible
     * @param view WebView object
     * @param url String representation of current loaded url
     */
    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        webView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
    }
}
