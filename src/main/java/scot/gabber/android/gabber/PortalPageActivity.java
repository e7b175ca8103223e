/*
 * Base for screens that each show a single portal page. Subclasses supply only pageUrl, and
 * onCreate reuses the main layout, hides its progress bar, enables JavaScript and loads that
 * address.
 */
package scot.gabber.android.gabber;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

// A screen that a notification opens: one page of the portal in the layout's WebView
public abstract class PortalPageActivity extends Activity {

    /**
     * Called during onCreate, so subclasses may read their launching intent but not state set up
     * later.
     */
    abstract String pageUrl();

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Nothing here updates the progress bar, so it is hidden instead of left showing.
        findViewById(R.id.number_progress_bar).setVisibility(View.GONE);
        WebView webView = findViewById(R.id.activity_main_webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new MyAppWebViewClient());
        webView.loadUrl(pageUrl());
    }
}
