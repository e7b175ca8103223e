/*
 * Sends GCM messages through the app's receiver and GcmIntentService and checks the notifications
 * that result: their texts, buttons and tap targets, and that only the logged-in handle gets them.
 * It also checks that LoginActivity sends its registration ID to the portal and keeps it only once
 * sent. setUp routes the app's https requests to the local server and sets the name cookie that
 * handles are checked against; message builds the bundle and deliver carries it from broadcast to
 * posted notification.
 */
package scot.gabber.android.gabber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.webkit.CookieManager;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jonathanfinerty.once.Once;
import portal.RegisterStub;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private Application app;
    private NotificationManager manager;
    private RegisterStub portal;

    @Before
    public void setUp() throws Exception {
        portal = Portal.start();
        app = RuntimeEnvironment.getApplication();
        manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The tests expect this name to match the handles AnnLee and annlee but not bob.
        CookieManager.getInstance().setCookie("https://portal.example", "yes2hub_name=Ann+Lee");
    }

    private static Bundle message(String action, String handle, String actionId, String... extras) {
        Bundle message = new Bundle();
        message.putString("Yes2HubTitle", "Bob wrote");
        message.putString("Yes2HubMessage", "See you there");
        message.putString("Yes2HubTicker", "New from Bob");
        message.putString("Yes2HubText", "Fish &amp; chips");
        message.putString("Yes2HubSubText", "Glasgow");
        message.putString("Yes2HubAvatar", "bob.png");
        message.putString("Yes2HubAction", action);
        message.putString("Yes2HubHandle", handle);
        message.putString("Yes2HubActionId", actionId);
        // Extras are read as key and value pairs; an odd count throws
        // ArrayIndexOutOfBoundsException on the last key.
        for (int i = 0; i < extras.length; i += 2) {
            message.putString(extras[i], extras[i + 1]);
        }
        return message;
    }

    // GCM's broadcast, through the receiver, to the service
    private Notification deliver(Bundle message, int id) {
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtras(message));
        // The broadcast is handled only when the main looper runs, and the receiver is expected to
        // start GcmIntentService rather than notify by itself.
        shadowOf(Looper.getMainLooper()).idle();
        Intent work = shadowOf(app).getNextStartedService();
        assertEquals(GcmIntentService.class.getName(), work.getComponent().getClassName());
        // onHandleIntent is called straight on the test thread instead of the IntentService's
        // worker, so the notification exists when this returns.
        Robolectric.buildService(GcmIntentService.class, work).create().get().onHandleIntent(work);
        // Null when nothing was posted under that id.
        return shadowOf(manager).getNotification(id);
    }

    private static List<String> actions(Notification notification) {
        List<String> titles = new ArrayList<>();
        // A notification without buttons has null actions, which gives an empty list.
        if (notification.actions != null) {
            for (Notification.Action action : notification.actions) {
                titles.add(action.title.toString());
            }
        }
        return titles;
    }

    @Test
    public void registrationSendsTheIdWithTheHandleAndStoresItOnceSent() {
        Once.initialise(app);
        Once.markDone("showAppTour");
        CookieManager.getInstance().setCookie("https://portal.example", "yes2hub_name=ann&co");
        SharedPreferences prefs = app.getSharedPreferences("LoginActivity", Context.MODE_PRIVATE);
        // An app version of 1 differs from BuildConfig.VERSION_CODE, and the test expects that to
        // replace the stored ID.
        prefs.edit().putString("registration_id", "old-id").putInt("appVersion", 1).commit();

        Robolectric.setupActivity(LoginActivity.class);
        String id = prefs.getString("registration_id", "");
        assertNotEquals("old-id", id);
        assertEquals(BuildConfig.VERSION_CODE, prefs.getInt("appVersion", 0));
        // The handle is URL-encoded in the query, so & becomes %26.
        assertTrue(portal.getQueries().contains("regId=" + id + "&my_handle=ann%26co"));

        // a network error on the way to the portal is no crash, and leaves the ID to be sent again
        Portal.unreachable = true;
        // The stored ID is cleared, so none remains afterwards unless a new one reached the
        // portal.
        prefs.edit().clear().commit();
        Robolectric.setupActivity(LoginActivity.class);
        assertFalse(prefs.contains("registration_id"));
    }

    @Test
    public void messageIsNotifiedOnlyToTheLoggedInHandle() {
        // The notification id comes from Yes2HubActionId.
        Notification notification = deliver(message("message", "AnnLee", "42"), 42);
        assertEquals("Bob wrote", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("See you there", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("Glasgow", notification.extras.getString(Notification.EXTRA_SUB_TEXT));
        // The big text has its HTML entities decoded, so &amp; turns into &.
        assertEquals("Fish & chips", notification.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        assertEquals("New from Bob", notification.tickerText.toString());

        // With an action id of 0 the notification is expected under 8004131 instead.
        assertTrue(deliver(message("message", "annlee", "0"), 8004131) != null);
        // A handle other than the cookie's name posts nothing.
        assertNull(deliver(message("message", "bob", "43"), 43));
    }

    @Test
    public void tapOpensTheScreenThatTheMessageNames() {
        Object[][] cases = {
                {"message", MessageActivity.class, "https://portal.example/messages"},
                {"status", StatusActivity.class, "https://portal.example/AnnLee/status/42"},
                {"groupstatus", GroupStatusActivity.class, "https://portal.example/group/AnnLee/status/42"},
                {"follow", NotifyActivity.class, "https://portal.example/notifications"},
        };
        for (Object[] c : cases) {
            // Every case reuses id 42, so each delivery replaces the previous notification before
            // its tap intent is read.
            Intent tap = shadowOf(deliver(message((String) c[0], "AnnLee", "42"), 42).contentIntent).getSavedIntent();
            assertEquals(((Class<?>) c[1]).getName(), tap.getComponent().getClassName());
            @SuppressWarnings("unchecked")
            Activity screen = Robolectric.buildActivity((Class<Activity>) c[1], tap).setup().get();
            WebView webView = screen.findViewById(R.id.activity_main_webview);
            assertEquals(c[2], shadowOf(webView).getLastLoadedUrl());
            assertTrue(webView.getSettings().getJavaScriptEnabled());
        }
    }

    @Test
    public void mediaAndEventMessagesAddTheirActionsAndDismiss() {
        Notification podcast = deliver(message("message", "AnnLee", "1", "Yes2HubPodcast", "https://portal.example/ep.mp3"), 1);
        assertEquals(List.of("DISMISS", "LISTEN"), actions(podcast));
        assertEquals("https://portal.example/ep.mp3", shadowOf(podcast.actions[1].actionIntent).getSavedIntent().getDataString());
        assertEquals(List.of("DISMISS", "WATCH"), actions(deliver(message("message", "AnnLee", "2", "Yes2HubYoutube", "https://video.example/v"), 2)));
        assertEquals(List.of("DISMISS", "WATCH"), actions(deliver(message("message", "AnnLee", "3", "Yes2HubLivestream", "https://video.example/l", "Yes2HubLivestreamSoon", "1"), 3)));
        // A livestream flagged 0 for soon gets no buttons at all, not even DISMISS.
        assertEquals(List.of(), actions(deliver(message("message", "AnnLee", "4", "Yes2HubLivestream", "https://video.example/l", "Yes2HubLivestreamSoon", "0"), 4)));
        Notification event = deliver(message("message", "AnnLee", "5", "Yes2HubEvent", "March", "Yes2HubEventMap", "geo:0,0?q=George+Square"), 5);
        assertEquals(List.of("DISMISS", "VIEW MAP"), actions(event));
        // The map intent is pinned to the Google Maps package.
        assertEquals("com.google.android.apps.maps", shadowOf(event.actions[1].actionIntent).getSavedIntent().getPackage());

        Intent dismiss = shadowOf(event.actions[0].actionIntent).getSavedIntent();
        // The DISMISS intent opens NotificationActivity, which has to cancel only that
        // notification; number 4 stays posted.
        Robolectric.buildActivity(NotificationActivity.class, dismiss).setup();
        assertNull(shadowOf(manager).getNotification(5));
        assertTrue(shadowOf(manager).getNotification(4) != null);
    }
}
