/*
 * Setting any WebViewClient keeps link navigation inside the WebView instead of an external
 * browser.
 */
package scot.gabber.android.gabber;

import android.webkit.WebViewClient;

public class MyAppWebViewClient extends WebViewClient {
}
