/*
 * Robolectric tests of LoginActivity, the main web screen. Each test starts a fresh activity with
 * the tour marked done and a name cookie set, then drives its WebView clients and JavaScript
 * bridge directly and checks the intents, toasts and fields that result. start must come after any
 * setup that changes what onCreate sees, such as clearing the tour flag or dropping the network.
 * nextStarted removes one started intent per call, so checks read intents in the order they were
 * started.
 */
package scot.gabber.android.gabber;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.daimajia.numberprogressbar.NumberProgressBar;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import jonathanfinerty.once.Once;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    /**
     * Set by start; the controller is kept to drive later lifecycle steps such as pause and stop.
     */
    private ActivityController<LoginActivity> controller;
    private LoginActivity activity;
    private WebView webView;

    @Before
    public void setUp() throws Exception {
        // Runs before every test; Once must be initialised before markDone can record anything.
        Portal.start();
        Once.initialise(RuntimeEnvironment.getApplication());
        // Marking the tour done keeps onCreate from jumping to IntroActivity, except in the test
        // that clears the flag.
        Once.markDone("showAppTour");
        // The name that start should read back into my_handle.
        CookieManager.getInstance().setCookie("https://portal.example", "yes2hub_name=ann");
    }

    private void start() {
        // setup runs create, start, resume and makes the activity visible, so the page is loading
        // by the time this returns.
        controller = Robolectric.buildActivity(LoginActivity.class).setup();
        activity = controller.get();
        webView = activity.findViewById(R.id.activity_main_webview);
    }

    private Intent nextStarted() {
        // Returns the oldest intent not yet read, or null when none is left.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void startShowsThePortalWithItsSettingsAndBridge() {
        start();
        ShadowWebView shadow = shadowOf(webView);
        assertEquals("https://portal.example", shadow.getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        // The user agent keeps the platform string and adds the app's own marker at the end.
        assertTrue(webView.getSettings().getUserAgentString().endsWith("Mobile Safari/533.1; Yes2Hub"));
        // The bridge is registered under the name Android, the name page scripts call it by.
        assertNotNull(shadow.getJavascriptInterface("Android"));
        // Read from the yes2hub_name cookie set in setUp.
        assertEquals("ann", activity.my_handle);
    }

    @Test
    public void firstStartOpensTheTourOnce() {
        // With the flag cleared, the first start opens the tour and finishes; the second start
        // sees the flag set and opens nothing.
        Once.clearDone("showAppTour");
        start();
        assertEquals(IntroActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        start();
        assertNull(nextStarted());
    }

    @Test
    public void noNetworkWarnsAndOpensBlankActivity() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Activity.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline before onCreate runs.
        shadowOf(cm).setActiveNetworkInfo(null);
        start();
        assertEquals("Network connection could not be established", ShadowToast.getTextOfLatestToast());
        // Going offline also sends the user to BlankActivity.
        assertEquals(BlankActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    private void assertServed(String url, String asset, String mimeType) throws Exception {
        // Calls the client's intercept hook directly, as the WebView would for each resource
        // request.
        WebResourceResponse response = shadowOf(webView).getWebViewClient().shouldInterceptRequest(webView, url);
        // The url is used as the failure message, so the broken entry is easy to find.
        assertEquals(url, mimeType, response.getMimeType());
        // try-with-resources closes both streams even when an assertion fails.
        try (InputStream served = response.getData(); InputStream file = activity.getAssets().open(asset)) {
            assertArrayEquals(url, file.readAllBytes(), served.readAllBytes());
        }
    }

    @Test
    public void bundledFilesAreServedFromAssets() throws Exception {
        start();
        // The query string does not stop the match: a stylesheet requested with ?v=2 still maps to
        // css/stylesheet.css.
        assertServed("https://portal.example/css/stylesheet.css?v=2", "css/stylesheet.css", "text/css");
        assertServed("https://portal.example/js/better-dom.js", "js/bower_components/better-dom.js", "text/javascript");
        // Both font formats are served as application/octet-stream.
        assertServed("https://portal.example/fonts/weathericons-regular-webfont.woff", "fonts/weathericons-regular-webfont.woff", "application/octet-stream");
        assertServed("https://portal.example/fonts/weathericons-regular-webfont.woff2", "fonts/weathericons-regular-webfont.woff2", "application/octet-stream");
        // Served paths need not mirror request paths: the background under images/backgrounds/kb
        // comes from images/3.jpg.
        assertServed("https://portal.example/images/backgrounds/kb/3.jpg", "images/3.jpg", "image/jpeg");
        assertServed("https://portal.example/podcast.png", "images/podcast.png", "image/png");
        // Any other address returns null, which leaves the WebView to load it over the network.
        assertNull(shadowOf(webView).getWebViewClient().shouldInterceptRequest(webView, "https://portal.example/index.php"));
    }

    @Test
    public void pageEventsReachTheActivity() {
        start();
        WebViewClient client = shadowOf(webView).getWebViewClient();
        WebChromeClient chrome = shadowOf(webView).getWebChromeClient();
        NumberProgressBar bar = activity.findViewById(R.id.number_progress_bar);

        // Below 100 the bar is visible and shows the value; at 100 it is hidden.
        chrome.onProgressChanged(webView, 40);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(40, bar.getProgress());
        chrome.onProgressChanged(webView, 100);
        assertEquals(View.GONE, bar.getVisibility());

        // onPageStarted reads the cookie again, so a changed name updates my_handle.
        CookieManager.getInstance().setCookie("https://portal.example", "yes2hub_name=bob");
        client.onPageStarted(webView, "https://portal.example/home", null);
        assertEquals("bob", activity.my_handle);
        // A second cookie whose name only ends in yes2hub_name must not replace bob, so the match
        // is on the whole name.
        CookieManager.getInstance().setCookie("https://portal.example", "old_yes2hub_name=zed");
        client.onPageStarted(webView, "https://portal.example/home", null);
        assertEquals("bob", activity.my_handle);
        // An empty value becomes an empty handle rather than being ignored.
        CookieManager.getInstance().setCookie("https://portal.example", "yes2hub_name=");
        client.onPageStarted(webView, "https://portal.example/home", null);
        assertEquals("", activity.my_handle);

        // A host lookup failure shows the offline toast and blanks the page.
        client.onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "down", "https://portal.example");
        assertEquals("Network connection could not be established", ShadowToast.getTextOfLatestToast());
        assertEquals("about:blank", shadowOf(webView).getLastLoadedUrl());

        final List<Object> granted = new ArrayList<>();
        // The callback records what the prompt granted; the activity is expected to allow location
        // for the page's origin.
        chrome.onGeolocationPermissionsShowPrompt("https://portal.example", (origin, allow, retain) -> {
            granted.add(origin);
            granted.add(allow);
        });
        assertEquals(List.of("https://portal.example", true), granted);
    }

    @Test
    public void fullScreenVideoHidesOnBackOrStopAndBackOtherwiseGoesBackInHistory() {
        start();
        WebChromeClient chrome = shadowOf(webView).getWebChromeClient();
        FrameLayout container = activity.findViewById(R.id.customViewContainer);
        // A one-element array lets the lambda count how often the callback runs.
        final int[] hidden = {0};
        WebChromeClient.CustomViewCallback callback = () -> hidden[0]++;

        View video = new View(activity);
        // Full-screen video replaces the WebView with the container holding the video view.
        chrome.onShowCustomView(video, callback);
        assertEquals(View.VISIBLE, container.getVisibility());
        assertEquals(video, container.getChildAt(0));
        assertEquals(View.GONE, webView.getVisibility());
        // Back in full screen leaves it, restores the WebView, empties the container and calls the
        // callback once.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(View.VISIBLE, webView.getVisibility());
        assertEquals(0, container.getChildCount());
        assertEquals(1, hidden[0]);

        chrome.onShowCustomView(new View(activity), callback);
        // Stopping the activity also leaves full screen, which is the callback's second call.
        controller.pause().stop();
        assertFalse(activity.inCustomView());
        assertEquals(2, hidden[0]);

        // With history to go back to, Back calls goBack once instead of leaving.
        shadowOf(webView).pushEntryToHistory("https://portal.example");
        shadowOf(webView).pushEntryToHistory("https://portal.example/events");
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        // onBackPressed closes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void fileUploadHandsThePickedFileToThePage() {
        start();
        final List<Uri[]> received = new ArrayList<>();
        // received::add is the value callback the page would receive; no chooser params are given.
        shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, received::add, null);
        // The activity answers by starting a chooser for a result.
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, picker.intent.getAction());
        Uri file = Uri.parse("content://media/external/images/1");
        // Returning the picker's own request code routes the picked file to the waiting callback.
        activity.onActivityResult(picker.requestCode, Activity.RESULT_OK, new Intent().setData(file));
        assertArrayEquals(new Uri[]{file}, received.get(0));
    }

    @Test
    public void javascriptBridgeOpensTheNativeParts() {
        start();
        // Fetched by its JavaScript name and then called the way the page would call it.
        LoginActivity.WebAppInterface bridge = (LoginActivity.WebAppInterface) shadowOf(webView).getJavascriptInterface("Android");

        bridge.showToast("Saved");
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());

        // Sharing wraps a plain-text SEND in a chooser, so the address is read from the inner
        // intent.
        bridge.shareAddress("https://portal.example/post/7");
        Intent chooser = nextStarted();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("https://portal.example/post/7", send.getStringExtra(Intent.EXTRA_TEXT));

        bridge.streamImage("https://portal.example/img.jpg");
        Intent image = nextStarted();
        assertEquals(new ComponentName(activity, ImageActivity.class), image.getComponent());
        assertEquals("https://portal.example/img.jpg", image.getStringExtra("ImageUrl"));

        // An empty argument still opens the tour.
        bridge.viewTour("");
        assertEquals(new ComponentName(activity, IntroActivity.class), nextStarted().getComponent());

        // The address is passed to UpgradeAccount as EXTRA_TEXT, to be opened after the purchase.
        bridge.InAppBilling("https://portal.example/upgraded");
        Intent upgrade = nextStarted();
        assertEquals(new ComponentName(activity, UpgradeAccount.class), upgrade.getComponent());
        assertEquals("https://portal.example/upgraded", upgrade.getStringExtra(Intent.EXTRA_TEXT));

        // The string undefined for the title and image, as JavaScript passes for a missing value,
        // is replaced with defaults.
        bridge.streamMedia("https://portal.example/ep1.mp3", "Radio Group", "undefined", "undefined");
        // PodcastNotify is a started service, so its intent is read from the application's started
        // services.
        Intent podcast = shadowOf(activity.getApplication()).getNextStartedService();
        assertEquals(new ComponentName(activity, PodcastNotify.class), podcast.getComponent());
        // Must equal PodcastNotify.ACTION_START, or the service ignores the intent.
        assertEquals("com.marothiatechs.customnotification.action.startforeground", podcast.getAction());
        assertEquals("https://portal.example/ep1.mp3", podcast.getStringExtra("podcastUrl"));
        assertEquals("Radio Group", podcast.getStringExtra("groupName"));
        assertEquals("This Podcast Has No Information", podcast.getStringExtra("podcastTitle"));
        assertEquals("https://portal.example/default_art.png", podcast.getStringExtra("groupImg"));
    }
}
