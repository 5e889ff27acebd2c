/*
 * Displays either a remote page or the city's FAQ text in a WebView, chosen by the "URL" and
 * "HTML" intent extras. With a URL, GetHtml downloads the page in the background and loads it with
 * the URL as base. Tapped links are intercepted and fetched the same way, and the progress dialog
 * closes when a page finishes loading. Without a URL and with HTML set to "faq", GetFaqAsync
 * fetches the content through GetStaticContent and the activity waits for it before loading it.
 * The optional "NAME" extra sets the title.
 */
package pl.talrirel.mkm;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.ExecutionException;

import pl.talrirel.mkm.api.GetStaticContent;
import pl.talrirel.mkm.utils.ConfigManager;

/**
 * Webview container activity.
 * Displays web content or static content
 */

public class WebViewActivity extends MKMActivity {
    /**
     * Shown while the first page or the FAQ loads; dismissed by onPageFinished or right after the
     * FAQ data is loaded.
     */
    private ProgressDialog progressDialog;
    /**
     * Holds the last fetched static content; set to null when the fetch does not return OK.
     */
    private GetStaticContent faq;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Progress indicator in the title
        getWindow().requestFeature(Window.FEATURE_PROGRESS);
        // The progress feature is requested before this call, as the window requires.
        setContentView(R.layout.activity_web_view);
        getWindow().setFeatureInt(Window.FEATURE_PROGRESS, Window.PROGRESS_VISIBILITY_ON);

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.loading));

        Intent sender = getIntent();
        String url = sender.getStringExtra("URL");
        String title = sender.getStringExtra("NAME");
        String html = sender.getStringExtra("HTML");

        if (title != null) {
            setTitle(title);
        }

        Toolbar actionBar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(actionBar);
        setSupportActionBar(actionBar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.mipmap.ik_wstecz);

        // A URL takes precedence; the HTML extra is read only when no URL is given.
        if (url != null) {
            progressDialog.show();

            WebView webView = (WebView) findViewById(R.id.webview);
            webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
            // Zoom controls, wide viewport and overview mode let wide pages fit the screen and
            // still be zoomed.
            webView.getSettings().setBuiltInZoomControls(true);
            webView.getSettings().setUseWideViewPort(true);
            webView.getSettings().setLoadWithOverviewMode(true);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setDefaultTextEncodingName("UTF-8");
            URL webUrl = null;
            // Stays empty; it is loaded only when the URL fails to parse.
            String data = "";
            try {
                webUrl = new URL(url);
                // The page is downloaded in the background and loaded once ready; on failure the
                // loaded data is empty.
                new GetHtml(webView, url).execute(webUrl);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }

            webView.setWebChromeClient(new WebChromeClient() {
                public void onProgressChanged(WebView view, int progress) {
                    // WebView reports 0–100, while the window progress bar takes 0–10000, so 45
                    // becomes 4500.
                    setProgress(progress * 100);
                }
            });

            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Each tapped link is downloaded by a new GetHtml and loaded with its own URL
                    // as base, instead of letting the WebView navigate.
                    URL webUrl = null;
                    String data = null;
                    try {
                        webUrl = new URL(url);
                        new GetHtml(view, url).execute(webUrl);
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    }
                    // If the URL is malformed, data is null and an empty page is loaded.
                    if (webUrl == null) {
                        view.loadDataWithBaseURL(url, data, "text/html", "UTF-8", null);
                    }

                    // Returning true stops the WebView from loading the URL itself.
                    return true;
                }

                // Also fires for pages loaded through loadDataWithBaseURL, so it closes the dialog
                // once GetHtml's result is shown.
                public void onPageFinished(WebView view, String url) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
            });

            if (webUrl == null) {
                webView.loadDataWithBaseURL(url, data, "text/html", "UTF-8", null);
            }
        } else {
            // Only the "faq" value is handled; any other HTML value leaves the WebView empty.
            if (html.equals("faq")) {
                progressDialog.show();

                WebView webView = (WebView) findViewById(R.id.webview);
                webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
                webView.getSettings().setBuiltInZoomControls(true);
                webView.getSettings().setUseWideViewPort(true);
                webView.getSettings().setLoadWithOverviewMode(true);
                webView.getSettings().setJavaScriptEnabled(true);
                webView.getSettings().setDefaultTextEncodingName("UTF-8");

                String data = html;

                try {
                    // get() blocks the calling thread until the background fetch finishes; a
                    // non-OK status makes data null.
                    data = new GetFaqAsync().execute().get();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                }

                // The content is passed as data, with a UTF-8 charset in the MIME type.
                webView.loadData(data, "text/html; charset=utf-8", "UTF-8");

                // The dialog is closed here directly, since loadData has already been given the
                // final content.
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        }
    }

    /**
     * On OK returns the fetched content; every other status clears faq and returns null.
     */
    private class GetFaqAsync extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            faq = new GetStaticContent();
            GetStaticContent.Status response = faq.get("faq", ConfigManager.getCityId());
            switch (response) {
                case OK: {
                    return faq.content;
                }
                case INVALID_CONTENT_ID:
                case FILE_NOT_FOUND:
                case EMPTY: {
                    faq = null;
                    return null;
                }
                case NO_CONNECTION: {
                    faq = null;
                    return null;
                }
                default: {
                    faq = null;
                    return null;
                }
            }
        }
    }

    /**
     * Fetches a page's text in the background and loads it into the given view on the main thread.
     */
    private class GetHtml extends AsyncTask<URL, Void, String> {
        private final WebView view;
        private final String baseUrl;

        /** The fetched page is loaded into view, with baseUrl resolving its relative links. */
        GetHtml(WebView view, String baseUrl) {
            this.view = view;
            this.baseUrl = baseUrl;
        }

        @Override
        protected String doInBackground(URL... webUrl) {
            // Lines are joined with newline separators, so line breaks inside scripts or
            // preformatted text are kept.
            String line, data = "";
            try {
                // The stream is decoded with the platform default charset; an IOException returns
                // whatever was read so far, possibly an empty string.
                BufferedReader br = new BufferedReader(new InputStreamReader(webUrl[0].openStream()));
                while ((line = br.readLine()) != null) {
                    data += line + "\n";
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return data;
        }

        @Override
        protected void onPostExecute(String data) {
            // The base URL lets relative links and resources in the page resolve against the
            // original address.
            view.loadDataWithBaseURL(baseUrl, data, "text/html", "UTF-8", null);
        }
    }
}
