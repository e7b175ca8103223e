/*
 * Hosts the app's HTML front end in a full-screen web view and bridges the page's JavaScript to
 * native features such as toasts, sharing, image viewing and podcast playback. onCreate checks
 * connectivity, may divert to a one-time tour, then wires the web view, its JavaScript bridge and
 * its clients before loading the portal. The web view client serves a fixed set of CSS, font,
 * script and image files from local assets instead of the network. The chrome client swaps the web
 * view for a full-screen container while page video plays, and shares mCustomView and
 * customViewCallback with the back-key and onStop handlers. A background task gets a push
 * registration ID, sends it with the cookie-derived handle to the server, and caches it in shared
 * preferences tied to the app version code.
 */
package scot.gabber.android.gabber;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.daimajia.numberprogressbar.NumberProgressBar;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import im.delight.android.webview.AdvancedWebView;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Set;

import jonathanfinerty.once.Once;

/**
 * Activity and web view listener in one: the AdvancedWebView calls back into onPageStarted and the
 * other listener methods below, and the page reaches native code through the inner
 * WebAppInterface.
 */
@SuppressWarnings("deprecation")
public class LoginActivity extends Activity implements AdvancedWebView.Listener {
    //Variables for progress bar
    private NumberProgressBar pbar;
    //Variables used to play podcasts
    private String groupName = "Yes2 Hub";
    /**
     * Podcast metadata that WebAppInterface.streamMedia overwrites and startService(View) then
     * copies into the service intent. The starting values match the fallbacks streamMedia uses
     * when the page passes the literal string "undefined".
     */
    private String podcastTitle = "This Podcast Has No Information";
    private String groupImg = "https://portal.example/default_art.png";
    private String actionType = "";
    private String podcastUrl = "";


    // The Google Cloud Messaging sender ID
    String SENDER_ID = "YOUR_GCM_SENDER_ID";

    // Variables for GCM Registration
    GoogleCloudMessaging gcm;
    Context context;
    static final String TAG = "Yes2Hub GCM";
    /**
     * Shared-preference keys: storeRegistrationId writes the ID and the version code it was
     * obtained under, and getRegistrationId reads both back to decide whether the cached ID still
     * applies.
     */
    public static final String PROPERTY_REG_ID = "registration_id";
    private static final String PROPERTY_APP_VERSION = "appVersion";
    String regid;
    /**
     * Holds the portal's name cookie, or getCookie's placeholder string when there is none. It is
     * refreshed at every page start and again just before a registration is sent, so the server
     * gets the latest value.
     */
    String my_handle;

    private AdvancedWebView mWebView;

    // Used to show full-screen custom views (e.g. video) from the web page
    private myWebChromeClient mWebChromeClient;
    /**
     * Non-null exactly while page content such as a video is shown full screen in
     * customViewContainer. The back key and onStop read it through inCustomView().
     */
    private View mCustomView;
    private FrameLayout customViewContainer;
    /**
     * Kept from onShowCustomView so onHideCustomView can tell the web view the full-screen view
     * has closed.
     */
    private WebChromeClient.CustomViewCallback customViewCallback;


    @SuppressLint("SetJavaScriptEnabled")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Check for internet connection
        if (DetectConnection.checkInternetConnection(this) == false) {
            Toast.makeText(getApplicationContext(), "Network connection could not be established", Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(this, BlankActivity.class);
            startActivity(intent);
        }

        // Get Cookie Manager instance
        CookieSyncManager.createInstance(this);
        // Reads the handle early so it is set before any registration task can send it. getCookie
        // falls back to a placeholder string, so the logged value is never null.
        my_handle = getCookie("https://portal.example", "yes2hub_name");
        Log.e(TAG, my_handle);

        // Main layout for webview in activity_main.xml will call html version of app
        setContentView(R.layout.activity_main);

        // Test to see if this is the first run of the app
        // Check for app tour and launch if needed
        Once.initialise(this);
        // Once records per install whether the tour was shown. On first run the tour activity is
        // started and this one finishes; finish() only schedules teardown, so the setup below
        // still runs. Marking it done means the next launch skips the tour.
        if (!Once.beenDone(Once.THIS_APP_INSTALL, "showAppTour")) {
            Intent intentTour = new Intent(this, IntroActivity.class);
            startActivity(intentTour);
            finish();
            Once.markDone("showAppTour");
        }

        // Views from activity_main.xml
        customViewContainer = findViewById(R.id.customViewContainer);
        mWebView = findViewById(R.id.activity_main_webview);
        pbar = findViewById(R.id.number_progress_bar);
        // Exposes WebAppInterface to page scripts as the global object "Android". The page's calls
        // must use that exact name.
        mWebView.addJavascriptInterface(new WebAppInterface(this), "Android");
        // Registers this activity for the page start, finish, error, download and external-request
        // callbacks implemented below.
        mWebView.setListener(this, this);

        context = getApplicationContext();

        // Get the stored GCM registration ID and register with GCM
        gcm = GoogleCloudMessaging.getInstance(this);
        // getRegistrationId returns an empty string both when nothing is stored and when the
        // stored ID belongs to a different app version code.
        regid = getRegistrationId(context);

        if (regid.isEmpty()) {
            registerInBackground();
        }

        registerInBackground();


        // WebView settings needed by the HTML app
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // Uses cached content whenever any copy exists, even if it is stale, and goes to the
        // network only on a cache miss.
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webSettings.setGeolocationEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setDomStorageEnabled(true);

        // Override Geolocation Database to go to files directory.
        webSettings.setGeolocationDatabasePath(getFilesDir().getPath());

        // Set allow file Access
        webSettings.setAllowFileAccess(true);

        Intent intent = getIntent();
        // Logs every extra of the launching intent for inspection. It has no other effect.
        dumpIntent(intent);

        intent.getStringExtra(Intent.EXTRA_TEXT);
        intent.getStringExtra(Intent.EXTRA_SUBJECT);

        // Every request from the web view carries this fixed user agent string instead of the
        // device's own.
        mWebView.getSettings().setUserAgentString(
                        "Mozilla/5.0 (Linux; U; " +
                        "Android 2.2.1; en-en; HTC_Wildfire_A3333 Build/FRG83D) " +
                        "AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 Mobile Safari/533.1; Yes2Hub"
        );

        mWebView.loadUrl("https://portal.example");


        // Overrides resource loading so known static files come from the APK's assets. Load errors
        // blank the page.
        mWebView.setWebViewClient(new MyAppWebViewClient(){

            // Serve known web resources from the app's assets
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                // Matching checks whether the file name appears anywhere in the URL, including the
                // query string, and the first branch that matches wins. Branch order therefore
                // matters wherever one name is contained in another.
                if (url.contains("stylesheet.css")) {
                    return getCssWebResourceResponseFromAsset("css/stylesheet.css");
                } else if (url.contains("date_polyfill.css")) {
                    return getCssWebResourceResponseFromAsset("css/date_polyfill.css");
                } else if (url.contains("yes2hubfont.css")) {
                    return getCssWebResourceResponseFromAsset("css/yes2hubfont.css");
                } else if (url.contains("weather-icons.css")) {
                    return getCssWebResourceResponseFromAsset("css/weather-icons.css");
                } else if (url.contains("shadowbox.css")) {
                    return getCssWebResourceResponseFromAsset("css/shadowbox.css");
                } else if (url.contains("material-refresh.min.css")) {
                    return getCssWebResourceResponseFromAsset("css/material-refresh.min.css");
                } else if (url.contains("yes2hubfont.svg")) {
                    return getFontWebResourceResponseFromAsset("fonts/yes2hubfont.svg");
                } else if (url.contains("yes2hubfont.ttf")) {
                    return getFontWebResourceResponseFromAsset("fonts/yes2hubfont.ttf");
                } else if (url.contains("yes2hubfont.woff")) {
                    return getFontWebResourceResponseFromAsset("fonts/yes2hubfont.woff");
                } else if (url.contains("weathericons-regular-webfont.woff2")) {
                    // The woff2 check must come before the plain woff check: a URL ending in
                    // "weathericons-regular-webfont.woff2" also contains
                    // "weathericons-regular-webfont.woff" and would otherwise be served the wrong
                    // font file.
                    return getFontWebResourceResponseFromAsset("fonts/weathericons-regular-webfont.woff2");
                } else if (url.contains("weathericons-regular-webfont.woff")) {
                    return getFontWebResourceResponseFromAsset("fonts/weathericons-regular-webfont.woff");
                } else if (url.contains("weathericons-regular-webfont.eot")) {
                    return getFontWebResourceResponseFromAsset("fonts/weathericons-regular-webfont.eot");
                } else if (url.contains("weathericons-regular-webfont.svg")) {
                    return getFontWebResourceResponseFromAsset("fonts/weathericons-regular-webfont.svg");
                } else if (url.contains("weathericons-regular-webfont.ttf")) {
                    return getFontWebResourceResponseFromAsset("fonts/weathericons-regular-webfont.ttf");
                } else if (url.contains("shadowbox.js")) {
                    return getJsWebResourceResponseFromAsset("js/shadowbox.js");
                } else if (url.contains("notify.js")) {
                    return getJsWebResourceResponseFromAsset("js/notify.js");
                } else if (url.contains("functions.js")) {
                    return getJsWebResourceResponseFromAsset("js/functions.js");
                } else if (url.contains("better-dom.js")) {
                    return getJsWebResourceResponseFromAsset("js/bower_components/better-dom.js");
                } else if (url.contains("better-i18n-plugin.js")) {
                    return getJsWebResourceResponseFromAsset("js/bower_components/better-i18n-plugin.js");
                } else if (url.contains("date.js")) {
                    return getJsWebResourceResponseFromAsset("js/date.js");
                } else if (url.contains("Zepto.js")) {
                    return getJsWebResourceResponseFromAsset("js/Zepto.js");
                } else if (url.contains("promise.js")) {
                    return getJsWebResourceResponseFromAsset("js/promise.js");
                } else if (url.contains("material-refresh.min.js")) {
                    return getJsWebResourceResponseFromAsset("js/material-refresh.min.js");
                } else if (url.contains("images/backgrounds/kb/1.jpg")) {
                    return getJpgWebResourceResponseFromAsset("images/1.jpg");
                } else if (url.contains("images/backgrounds/kb/2.jpg")) {
                    return getJpgWebResourceResponseFromAsset("images/2.jpg");
                } else if (url.contains("images/backgrounds/kb/3.jpg")) {
                    return getJpgWebResourceResponseFromAsset("images/3.jpg");
                } else if (url.contains("images/backgrounds/kb/4.jpg")) {
                    return getJpgWebResourceResponseFromAsset("images/4.jpg");
                } else if (url.contains("images/backgrounds/kb/5.jpg")) {
                    return getJpgWebResourceResponseFromAsset("images/5.jpg");
                } else if (url.contains("images/backgrounds/kb/6.jpg")) {
                    return getJpgWebResourceResponseFromAsset("images/6.jpg");
                } else if (url.contains("images/backgrounds/kb/7.jpg")) {
                    return getJpgWebResourceResponseFromAsset("images/7.jpg");
                } else if (url.contains("yes2hubSprite.png")) {
                    return getPngWebResourceResponseFromAsset("images/yes2hubSprite.png");
                } else if (url.contains("portal.example/podcast.png")) {
                    return getPngWebResourceResponseFromAsset("images/podcast.png");
                } else if (url.contains("videoLogo.png")) {
                    return getPngWebResourceResponseFromAsset("images/videoLogo.png");
                } else {
                    // Anything not listed falls through to the parent client's handling and is
                    // normally fetched from the network or cache.
                    return super.shouldInterceptRequest(view, url);
                }
            }

            // Opens the asset and wraps its stream. If the asset is missing the IOException is
            // swallowed and null is returned, and a null from shouldInterceptRequest makes the web
            // view load the URL over the network as usual. The four sibling helpers below follow
            // the same pattern.
            private WebResourceResponse getCssWebResourceResponseFromAsset(String assetFile) {
                WebResourceResponse response = null;
                try {
                    response = getUtf8EncodedCssWebResourceResponse(getAssets().open(assetFile));
                } catch (IOException e) {
                    // No-op
                }
                return response;
            }

            private WebResourceResponse getJsWebResourceResponseFromAsset(String assetFile) {
                WebResourceResponse response = null;
                try {
                    response = getUtf8EncodedJsWebResourceResponse(getAssets().open(assetFile));
                } catch (IOException e) {
                    // No-op
                }
                return response;
            }

            private WebResourceResponse getFontWebResourceResponseFromAsset(String assetFile) {
                WebResourceResponse response = null;
                try {
                    response = getUtf8EncodedFontWebResourceResponse(getAssets().open(assetFile));
                } catch (IOException e) {
                    // No-op
                }
                return response;
            }

            private WebResourceResponse getPngWebResourceResponseFromAsset(String assetFile) {
                WebResourceResponse response = null;
                try {
                    response = getUtf8EncodedPngWebResourceResponse(getAssets().open(assetFile));
                } catch (IOException e) {
                    // No-op
                }
                return response;
            }

            private WebResourceResponse getJpgWebResourceResponseFromAsset(String assetFile) {
                WebResourceResponse response = null;
                try {
                    response = getUtf8EncodedJpgWebResourceResponse(getAssets().open(assetFile));
                } catch (IOException e) {
                    // No-op
                }
                return response;
            }

            private WebResourceResponse getUtf8EncodedCssWebResourceResponse(InputStream data) {
                // The opened asset stream goes to the web view, which reads the response body from
                // it.
                return new WebResourceResponse("text/css", "UTF-8", data);
            }

            private WebResourceResponse getUtf8EncodedPngWebResourceResponse(InputStream data) {
                return new WebResourceResponse("image/png", "UTF-8", data);
            }

            private WebResourceResponse getUtf8EncodedJpgWebResourceResponse(InputStream data) {
                return new WebResourceResponse("image/jpeg", "UTF-8", data);
            }

            private WebResourceResponse getUtf8EncodedFontWebResourceResponse(InputStream data) {
                // Fonts of every format are served as generic binary data. Like the image types,
                // they still carry the "UTF-8" encoding argument, which the web view does not need
                // for binary content.
                return new WebResourceResponse("application/octet-stream", "UTF-8", data);
            }

            private WebResourceResponse getUtf8EncodedJsWebResourceResponse(InputStream data) {
                return new WebResourceResponse("text/javascript", "UTF-8", data);
            }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // On a load error the user sees a toast and the page is replaced with an empty
            // document, rather than the web view's default error page.
            Toast.makeText(getApplicationContext(), "Network connection could not be established", Toast.LENGTH_SHORT).show();
            view.loadUrl("about:blank");
        }});


        // This instance is never installed on the web view; a separate anonymous subclass is
        // installed below. hideCustomView still works through it because the shown view and its
        // callback live in the activity's fields, not in the client.
        mWebChromeClient = new myWebChromeClient();

        mWebView.setWebChromeClient(new myWebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The bar is made visible on every update and hidden once loading reaches 100, so
                // each new page load shows it again.
                pbar.setVisibility(View.VISIBLE);
                pbar.setProgress(newProgress);
                if (newProgress == 100) {
                    pbar.setVisibility(View.GONE);
                }
            }

            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                Log.e("Yes2Hub Nearby",origin);
                // Grants geolocation to whichever origin asks. The last argument tells the web
                // view not to remember the grant, so the prompt callback runs again on later
                // requests.
                callback.invoke(origin, true, false);
            }});

    }




    /**
     * Chrome client that swaps the web view for a full-screen container while a page element such
     * as a video is shown full screen, and supplies the loading view for video.
     */
    class myWebChromeClient extends WebChromeClient {
        private Bitmap mDefaultVideoPoster;
        private View mVideoProgressView;


        // Forward to the two-argument variant
        public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback)
        {
            // Forwards to the two-argument form; the requested orientation is ignored.
            onShowCustomView(view,callback);
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            // Only one full-screen view can be shown at a time. A second request is refused at
            // once by reporting it as hidden.
            if (mCustomView!=null)
            {
                callback.onCustomViewHidden();
            }
            else
            {
                mCustomView = view;
                mWebView.setVisibility(View.GONE);
                customViewContainer.setVisibility(View.VISIBLE);
                // System UI flags depend on the API level: above 18 it uses sticky immersive full
                // screen; levels 16 to 18 hide the status and navigation bars; older devices only
                // hide navigation and dim the bars.
                if(Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    int uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LOW_PROFILE;
                    mCustomView.setSystemUiVisibility(uiOptions);
                } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                    int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LOW_PROFILE;
                    mCustomView.setSystemUiVisibility(uiOptions);
                } else {
                    int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LOW_PROFILE;
                    mCustomView.setSystemUiVisibility(uiOptions);
                }

                customViewContainer.addView(view);
                // The callback is stored so onHideCustomView can notify the web view later.
                customViewCallback = callback;
            }
        }

        @Override
        public View getVideoLoadingProgressView() {
            // Inflated once on first request and reused for every later video load by this client.
            if (mVideoProgressView == null) {
                LayoutInflater inflater = LayoutInflater.from(LoginActivity.this);
                mVideoProgressView = inflater.inflate(R.layout.video_progress, null);
            }
            return mVideoProgressView;
        }

        @Override
        public void onHideCustomView() {
            super.onHideCustomView();
            // Does nothing when no custom view is shown, so the back key, onStop and the web view
            // can all call it without harm.
            if (mCustomView == null)
            {
                return ;
            }
            else
            {
                mWebView.setVisibility(View.VISIBLE);
                customViewContainer.setVisibility(View.GONE);
                mCustomView.setVisibility(View.GONE);
                customViewContainer.removeView(mCustomView);
                // The web view is told the view closed before the field is cleared. Clearing
                // mCustomView lets the next onShowCustomView be accepted.
                customViewCallback.onCustomViewHidden();
                mCustomView = null;
            }
        }

    }

    public boolean inCustomView() {
        return (mCustomView !=null);
    }
    public void hideCustomView() {
        mWebChromeClient.onHideCustomView();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Forwarded so the web view pauses and resumes together with the activity.
        mWebView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mWebView.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Leaves full-screen video when the activity is no longer visible, so the user returns to
        // the normal page.
        if (inCustomView()) {
            hideCustomView();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back first closes full-screen video, then steps back in page history. Only when neither
        // applies does the key go to the default handling, which leads to onBackPressed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (inCustomView()) {
                hideCustomView();
                return true;
            }

            if ((mCustomView == null) && mWebView.canGoBack()){
                mWebView.goBack();
                return true;
            }


        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPageStarted(String url, Bitmap favicon) {
        // Refreshes the handle at each page start, so a login made in the page is picked up before
        // the next registration is sent.
        my_handle = getCookie("https://portal.example", "yes2hub_name");
    }

    @Override
    public void onPageFinished(String url) {
        // Do nothing
    }

    @Override
    public void onPageError(int errorCode, String description, String failingUrl) {
        // Do Nothing
    }

    @Override
    public void onDownloadRequested(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        // Do nothing
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Forwarded so the web view gets the results of activities it started itself.
        mWebView.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onExternalPageRequest(String url) {
        // Do Nothing
    }

    public class WebAppInterface {
        Context mContext;

        // Instantiate the interface and set the context
        WebAppInterface(Context c) {
            mContext = c;
        }

        // Necessary to show javascript toastes
        @JavascriptInterface
        public void showToast(String toast) {
            Toast.makeText(mContext, toast, Toast.LENGTH_LONG).show();
        }

        // Used to stream audio from javascript in HTML file
        @JavascriptInterface
        public void streamMedia(String url, String title, String description, String groupImage) {

            // A title, description or image passed as the literal string "undefined" is replaced
            // by the defaults. For example, streamMedia(url, "undefined", "Ep 1", img) keeps "Yes2
            // Hub" as the group name.
            groupName = title.contentEquals("undefined") ? "Yes2 Hub" : title;

            podcastTitle = description.contentEquals("undefined") ? "This Podcast Has No Information" : description;

            groupImg = groupImage.contentEquals("undefined") ? "https://portal.example/default_art.png" : groupImage;

            podcastUrl = url;

            // The view argument is not used by startService(View); the service extras come from
            // the fields set just above.
            startService(mWebView);
        }

        // Used to stream image from Javascript and display in new activity
        @JavascriptInterface
        public void streamImage(String url) {

            // ImageActivity receives the URL under the extra key "ImageUrl".
            Intent intent = new Intent(LoginActivity.this, ImageActivity.class);
            intent.putExtra("ImageUrl", url);

            mContext.startActivity(intent);
        }

        @JavascriptInterface
        public void viewTour(String content) {
            // The content argument is ignored; the tour opens the same way as on first launch.
            Intent intent = new Intent(LoginActivity.this, IntroActivity.class);
            mContext.startActivity(intent);
        }

        // Use Android share Intent to share url
        @JavascriptInterface
        public void shareAddress(String url) {
            Log.e("Share", url);
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, url);
            sendIntent.setType("text/plain");
            // Wrapping the send intent in a chooser makes the user pick the target app every time.
            startActivity(Intent.createChooser(sendIntent, "Share this"));
        }

        @JavascriptInterface
        public void InAppBilling(String url) {
            // The page-supplied URL reaches UpgradeAccount as EXTRA_TEXT.
            Intent intent = new Intent(LoginActivity.this, UpgradeAccount.class);
            intent.putExtra(Intent.EXTRA_TEXT, url);
            mContext.startActivity(intent);
        }
    }
    
    /**
     * Logs each extra as [key=value] between start and end markers. An intent with no extras logs
     * nothing.
     */
    public static void dumpIntent(Intent i){		
    	Bundle bundle = i.getExtras();
    	if (bundle != null) {
    	  Set<String> keys = bundle.keySet();
    	  Iterator<String> it = keys.iterator();
    	  Log.e(TAG,"Dumping Intent start");	  
    	  while (it.hasNext()) {
    	    String key = it.next();
    	    Log.e("Braintree intent","[" + key + "=" + bundle.get(key)+"]");
    	  }
    	  Log.e(TAG,"Dumping Intent end");
    	} 
    }

    //Method to save the GCM registration ID
    private void storeRegistrationId(Context context, String regId) {
        // Stores the ID together with the current version code so getRegistrationId can tell when
        // an app update makes it stale. commit() writes synchronously, which is acceptable because
        // this runs on the background registration thread.
        final SharedPreferences prefs = getGcmPreferences(context);
        int appVersion = getAppVersion(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PROPERTY_REG_ID, regId);
        editor.putInt(PROPERTY_APP_VERSION, appVersion);
        editor.commit();
    }


    //Retrieve the registration ID
    private String getRegistrationId(Context context) {
        // For example, an ID stored under version code 7 is returned while the app is still at 7
        // but gives "" after an update to 8, which triggers a fresh registration. A missing
        // version defaults to Integer.MIN_VALUE.
        final SharedPreferences prefs = getGcmPreferences(context);
        String registrationId = prefs.getString(PROPERTY_REG_ID, "");
        if (registrationId.isEmpty()) {
            return "";
        }

        //Check for a new app version
        int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
        int currentVersion = getAppVersion(context);
        if (registeredVersion != currentVersion) {
            return "";
        }
        return registrationId;
    }

    //Register with GCM in the background
    private void registerInBackground() {
            // doInBackground runs off the main thread in this order: register, refresh the handle,
            // send both to the server, and cache the ID. Because caching comes last, an
            // IOException from registering or sending leaves the old cache alone, and the message
            // is only carried into an empty onPostExecute.
            new AsyncTask<Void, Void, String>() {
                @Override
                protected String doInBackground(Void... params) {
                    String msg = "";
                    try {
                        if (gcm == null) {
                            gcm = GoogleCloudMessaging.getInstance(context);
                        }

                        //Register device with SENDER_ID
                        regid = gcm.register(SENDER_ID);
                        my_handle = getCookie("https://portal.example", "yes2hub_name");
                        msg = "Device registered, registration ID=" + regid;


                        //Send registration ID to server
                        sendRegistrationIdToBackend();

                        //Save registration ID on internal memory of device
                        storeRegistrationId(context, regid);
                    } catch (IOException ex) {
                        msg = "Error :" + ex.getMessage();
                    }
                    return msg;
                }
                @Override
                protected void onPostExecute(String msg) {
                }
            }.execute(null, null, null);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    /**
     * Returns the installed package's versionCode. The lookup is for this app's own package, and a
     * lookup failure is turned into an unchecked exception.
     */
    private static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // Should never happen
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    /**
     * All registration data lives in a private preferences file named after the class's simple
     * name, "LoginActivity".
     */
    private SharedPreferences getGcmPreferences(Context context) {
        // The registration ID is persisted in shared preferences
        return getSharedPreferences(LoginActivity.class.getSimpleName(), Context.MODE_PRIVATE);
    }

    //Send registration ID to server
    private void sendRegistrationIdToBackend() throws IOException {
        // Sends the ID and handle as a GET query, each passed through queryValue so reserved
        // characters cannot break the URL.
        URL url = new URL("https://portal.example/scripts/php/gcm/register.php?regId=" + queryValue(regid) + "&my_handle=" + queryValue(my_handle));
        HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
        // Opening the input stream performs the request. HttpURLConnection throws an IOException
        // here for error status codes, and it propagates to the background task. The response body
        // is read to the end and then discarded.
        InputStream in = new BufferedInputStream(urlConnection.getInputStream());
        readStream(in);
        in.close();
        urlConnection.disconnect();
    }

    //Encode a value for use as a single query string parameter
    private static String queryValue(String value) throws IOException {
        // Decodes first and then encodes, so a value that is already encoded is not encoded twice.
        // For example "a%20b" and "a b" both become "a+b". A malformed escape such as "100%" makes
        // decode throw, so the raw text is encoded instead and gives "100%25".
        String decoded;
        try {
            decoded = URLDecoder.decode(value, "UTF-8");
        } catch (IllegalArgumentException e) {
            decoded = value;
        }
        return URLEncoder.encode(decoded, "UTF-8");
    }

    //Read a stream
    private String readStream(InputStream is) {
        // Copies the stream one byte at a time into a buffer and decodes it with the platform
        // default charset. If a read fails, the empty string is returned rather than partial text.
        String result = "";
        try {
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            int in = is.read();
            while (in != -1) {
                bo.write(in);
                in = is.read();
            }
            result = bo.toString();
        } catch (IOException e) {
        }
        return result;
    }

    //Read the cookie to add into GCM id owner
    public String getCookie(String siteName,String CookieName){
        // Splits the site's cookie header on semicolons and each trimmed entry at its first equals
        // sign, so values that contain '=' stay whole: "a=1; yes2hub_name=x=y" yields "x=y". If
        // the name repeats, the last match wins. The placeholder is returned when there are no
        // cookies or no match.
        String CookieValue = "Yes2Hub_Null_Cookie";
        CookieSyncManager.createInstance(this);
        CookieManager cookieManager = CookieManager.getInstance();
        String cookies = cookieManager.getCookie(siteName);
        if (cookies != null) {
            String[] temp = cookies.split("[;]");
            for (String ar : temp) {
                String[] pair = ar.trim().split("[=]", 2);
                if (pair[0].equals(CookieName)) {
                    CookieValue = pair[1];
                }
            }
        } else {
            CookieValue = "Yes2Hub_Null_Cookie";
        }

        return CookieValue;
    }

    @Override
    public void onBackPressed() {
        // The activity acts only when the web view's own back handler returns true. It then goes
        // back in page history or, with no history left, falls through to the default close.
        if (mWebView.onBackPressed()) {
            if(mWebView.canGoBack()){
                mWebView.goBack();
            }else{
                super.onBackPressed();
            }
        }
    }

    /**
     * Starts the PodcastNotify service with a custom action string and four extras copied from the
     * podcast fields. The View argument is never read.
     */
    public void startService(View v) {
        Intent serviceIntent = new Intent(this, PodcastNotify.class);
        serviceIntent.setAction("com.marothiatechs.customnotification.action.startforeground");
        serviceIntent.putExtra("groupName", groupName);
        serviceIntent.putExtra("podcastTitle", podcastTitle);
        serviceIntent.putExtra("groupImg", groupImg);
        serviceIntent.putExtra("podcastUrl", podcastUrl);
        startService(serviceIntent);
    }
}
