/*
 * Stand-in for the AdvancedWebView library (im.delight.android.webview), which no registry serves:
 * a WebView with only the members that the app calls. It keeps the clients that the app sets, tells
 * its Listener when a page starts, finishes or fails, and opens the file chooser that a page asks for.
 */
package im.delight.android.webview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class AdvancedWebView extends WebView {

    public interface Listener {
        void onPageStarted(String url, Bitmap favicon);

        void onPageFinished(String url);

        void onPageError(int errorCode, String description, String failingUrl);

        /**
         * This stub never calls onDownloadRequested or onExternalPageRequest; the library reports
         * downloads, and links to hosts outside its permitted list, through them.
         */
        void onDownloadRequested(String url, String userAgent, String contentDisposition, String mimetype, long contentLength);

        void onExternalPageRequest(String url);
    }

    static final int REQUEST_CODE_FILE_PICKER = 51426;

    private Activity mActivity;
    private Listener mListener;
    private WebViewClient mCustomWebViewClient = new WebViewClient();
    private WebChromeClient mCustomWebChromeClient = new WebChromeClient();
    private ValueCallback<Uri[]> mFileUploadCallback;

    public AdvancedWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                if (mListener != null) {
                    mListener.onPageStarted(url, favicon);
                }
                mCustomWebViewClient.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (mListener != null) {
                    mListener.onPageFinished(url);
                }
                mCustomWebViewClient.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                if (mListener != null) {
                    mListener.onPageError(errorCode, description, failingUrl);
                }
                mCustomWebViewClient.onReceivedError(view, errorCode, description, failingUrl);
            }

            // No shouldOverrideUrlLoading is forwarded, so a client set through setWebViewClient
            // never gets it here, unlike the library, which passes it on.
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                return mCustomWebViewClient.shouldInterceptRequest(view, url);
            }
        });
        super.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                mCustomWebChromeClient.onProgressChanged(view, newProgress);
            }

            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                mCustomWebChromeClient.onGeolocationPermissionsShowPrompt(origin, callback);
            }

            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                mCustomWebChromeClient.onShowCustomView(view, callback);
            }

            @Override
            public void onHideCustomView() {
                mCustomWebChromeClient.onHideCustomView();
            }

            @Override
            public View getVideoLoadingProgressView() {
                return mCustomWebChromeClient.getVideoLoadingProgressView();
            }

            @Override
            public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> callback, FileChooserParams params) {
                // params is ignored, so the chooser always takes a single file; the library
                // honours a page's multiple-selection mode.
                mFileUploadCallback = callback;
                Intent picker = new Intent(Intent.ACTION_GET_CONTENT);
                picker.addCategory(Intent.CATEGORY_OPENABLE);
                picker.setType("*/*");
                mActivity.startActivityForResult(Intent.createChooser(picker, "Choose a file"), REQUEST_CODE_FILE_PICKER);
                return true;
            }
        });
    }

    public void setListener(Activity activity, Listener listener) {
        mActivity = activity;
        mListener = listener;
    }

    @Override
    public void setWebViewClient(WebViewClient client) {
        mCustomWebViewClient = client;
    }

    @Override
    public void setWebChromeClient(WebChromeClient client) {
        mCustomWebChromeClient = client;
    }

    // Hands the file that the user picked to the page's file input
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode != REQUEST_CODE_FILE_PICKER || mFileUploadCallback == null) {
            return;
        }
        Uri[] picked = null;
        if (resultCode == Activity.RESULT_OK && intent != null && intent.getData() != null) {
            // Only the intent's data Uri is passed on; the library also reads several picked files
            // from its ClipData.
            picked = new Uri[]{intent.getData()};
        }
        mFileUploadCallback.onReceiveValue(picked);
        mFileUploadCallback = null;
    }

    // Goes back in the page's history; true when there is none, so the activity handles Back
    public boolean onBackPressed() {
        if (canGoBack()) {
            goBack();
            return false;
        }
        return true;
    }
}
