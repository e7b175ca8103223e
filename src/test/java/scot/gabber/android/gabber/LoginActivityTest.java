package scot.gabber.android.gabber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import jonathanfinerty.once.Once;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Before
    public void setUp() throws Exception {
        Portal.start();
        Once.initialise(RuntimeEnvironment.getApplication());
        Once.markDone("showAppTour");
    }

    @Test
    public void startShowsThePortal() {
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        WebView webView = (WebView) activity.findViewById(R.id.activity_main_webview);
        ShadowWebView shadow = shadowOf(webView);
        assertEquals("https://portal.example", shadow.getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertTrue(webView.getSettings().getUserAgentString().endsWith("Yes2Hub"));
        assertNotNull(shadow.getJavascriptInterface("Android"));
    }
}
