/*
 * Turns incoming push messages into system notifications. onHandleIntent accepts only regular data
 * messages that carry extras and hands the bundle to sendNotification. That method reads the
 * Yes2Hub* keys, picks the notification ID and tap target, downloads the avatar and any big
 * picture through getBitmapFromURL, and adds action buttons for each media kind. Before posting,
 * it reads the logged-in handle from the WebView cookie store through getCookie and shows the
 * notification only if that handle matches the message's handle. All of this, including the
 * blocking downloads, runs on the IntentService worker thread, one intent at a time.
 */
package scot.gabber.android.gabber;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.Html;
import android.text.TextUtils;
import android.webkit.CookieManager;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class GcmIntentService extends IntentService {
  public static final String TAG = "GCM Demo";
  NotificationCompat.Builder builder;
  /**
   * Set at the start of every sendNotification call and used at its end to post the built
   * notification.
   */
  private NotificationManager mNotificationManager;

  public GcmIntentService() {
    super("GcmIntentService");
  }

  @Override
  protected void onHandleIntent(Intent intent) {
    Bundle extras = intent.getExtras();
    GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
    // Only the plain message type leads to a notification; any other type returned here is
    // ignored.
    String messageType = gcm.getMessageType(intent);

    if (!extras.isEmpty()) { // has effect of unparcelling Bundle
      if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
        sendNotification(extras);
      }
    }
    // Reached on every path, whether or not a notification was built, so the wakeful hand-off for
    // this intent is always completed.
    GcmBroadcastReceiver.completeWakefulIntent(intent);
  }

  /**
   * Blocking download and decode with no timeout set. A malformed URL or any I/O failure is caught
   * here and gives null, and BitmapFactory also gives null for bytes it cannot decode, so callers
   * must handle a null bitmap.
   */
  public static Bitmap getBitmapFromURL(String strURL) {
    Bitmap bitmap;
    try {
      URL url = new URL(strURL);
      HttpURLConnection connection = (HttpURLConnection) url.openConnection();
      connection.setDoInput(true);
      connection.connect();
      InputStream input = connection.getInputStream();
      bitmap = BitmapFactory.decodeStream(input);
      input.close();
      connection.disconnect();
    } catch (IOException e) {
      e.printStackTrace();
      bitmap = null;
    }
    return bitmap;
  }

  /**
   * Scans the cookie header that CookieManager holds for siteName. Entries are split on ';',
   * trimmed, and split only at their first '=', so a value that contains '=' stays whole. If
   * several entries match, the last one wins. The sentinel string is returned when the site has no
   * cookies or no entry matches. Example: "a=1; yes2hub_name=Jo+Smith" with CookieName
   * "yes2hub_name" returns "Jo+Smith".
   */
  public String getCookie(String siteName, String CookieName) {
    String CookieValue = "Yes2Hub_Null_Cookie";
    CookieManager cookieManager = CookieManager.getInstance();
    String cookies = cookieManager.getCookie(siteName);
    if (cookies != null) {
      String[] temp = cookies.split("[;]");
      for (String entry : temp) {
        String[] pair = entry.trim().split("[=]", 2);
        if (pair[0].equals(CookieName)) {
          CookieValue = pair[1];
        }
      }
    } else {
      CookieValue = "Yes2Hub_Null_Cookie";
    }
    return CookieValue;
  }

  private void sendNotification(Bundle extras) {
    mNotificationManager = (NotificationManager) this
        .getSystemService(Context.NOTIFICATION_SERVICE);

    String Yes2HubTitle = extras.getString("Yes2HubTitle");
    String Yes2HubMessage = extras.getString("Yes2HubMessage");
    String Yes2HubTicker = extras.getString("Yes2HubTicker");
    String Yes2HubText = extras.getString("Yes2HubText", "");
    // Turns escaped ampersands back into '&' before the HTML is parsed for the expanded text.
    Yes2HubText = Yes2HubText.replace("&amp;", "&");
    CharSequence Yes2HubBigText = Html.fromHtml(Yes2HubText);
    String Yes2HubSubText = extras.getString("Yes2HubSubText");
    String Yes2HubPodcast = extras.getString("Yes2HubPodcast");
    String Yes2HubYoutube = extras.getString("Yes2HubYoutube");
    String Yes2HubYoutubeImg = extras.getString("Yes2HubYoutubeImg");
    String Yes2HubLivestream = extras.getString("Yes2HubLivestream");
    String Yes2HubLivestreamSoon = extras.getString("Yes2HubLivestreamSoon");
    String Yes2HubLivestreamImg = extras.getString("Yes2HubLivestreamImg");
    String Yes2HubEvent = extras.getString("Yes2HubEvent");
    String Yes2HubEventImg = extras.getString("Yes2HubEventImg");
    String Yes2HubEventMap = extras.getString("Yes2HubEventMap");
    String Yes2HubAvatar = extras.getString("Yes2HubAvatar");
    String Yes2HubHandle = extras.getString("Yes2HubHandle", "");
    String Yes2HubAction = extras.getString("Yes2HubAction", "");
    String Yes2HubActionId = extras.getString("Yes2HubActionId");
    int Yes2HubCount = 0;

    // A positive action ID becomes the notification ID, so alerts for different items stay side by
    // side and a repeat for the same item replaces the earlier one. A missing or non-positive ID
    // falls back to one fixed ID, so those notifications replace each other. The dismiss actions
    // below get the same ID.
    int NOTIFICATION_ID;
    if (Yes2HubActionId != null) {
        if(Integer.valueOf(Yes2HubActionId) > 0) {
            NOTIFICATION_ID = Integer.valueOf(Yes2HubActionId);
        }else{
            NOTIFICATION_ID = 8004131;
        }
    }else{
        NOTIFICATION_ID = 8004131;
    }

    PendingIntent contentIntent;
    if (Yes2HubAction.equals("message")) {
      contentIntent = PendingIntent.getActivity(this, 0,
          new Intent(this, MessageActivity.class), 0);
    } else if (Yes2HubAction.equals("status")) {
      Intent intent = new Intent(this, StatusActivity.class);
      intent.putExtra("Yes2HubHandle", Yes2HubHandle);
      intent.putExtra("Yes2HubActionId", Yes2HubActionId);
      // PendingIntent matching ignores extras, so with request code 0 and no flags an older
      // pending intent would be reused with stale handle and ID. A unique action string makes each
      // intent distinct.
      intent.setAction(Long.toString(System.currentTimeMillis()));
      contentIntent = PendingIntent.getActivity(this, 0, intent, 0);
    } else if (Yes2HubAction.equals("groupstatus")) {
      Intent intent = new Intent(this, GroupStatusActivity.class);
      intent.putExtra("Yes2HubHandle", Yes2HubHandle);
      intent.putExtra("Yes2HubActionId", Yes2HubActionId);
      intent.setAction(Long.toString(System.currentTimeMillis()));
      contentIntent = PendingIntent.getActivity(this, 0, intent, 0);
    } else {
      contentIntent = PendingIntent.getActivity(this, 0,
          new Intent(this, NotifyActivity.class), 0);
    }

    Bitmap avatar;
    if (Yes2HubAction.equals("groupstatus")) {
      avatar = getBitmapFromURL("https://app.example/uploads/group_avatar/"
          + Yes2HubAvatar);
    } else {
      avatar = getBitmapFromURL("https://app.example/uploads/avatar/"
          + Yes2HubAvatar);
    }

    // Both branches scale to 128x128 without filtering. The launcher icon is used when the
    // download failed.
    Bitmap userAvatar;
    if(avatar != null) {
      userAvatar = Bitmap.createScaledBitmap(avatar, 128, 128, false);
    } else{
      avatar = BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_launcher);
      userAvatar = Bitmap.createScaledBitmap(avatar, 128, 128, false);
    }

    NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
        .setSmallIcon(R.drawable.ic_notify)
        .setColor(getResources().getColor(R.color.defaultBlue))
        .setLargeIcon(userAvatar)
        .setContentTitle(Yes2HubTitle)
        .setContentText(Yes2HubMessage)
        .setTicker(Yes2HubTicker)
        .setNumber(Yes2HubCount)
        .setPriority(NotificationCompat.PRIORITY_HIGH)
        .setSubText(Yes2HubSubText)
        .setWhen(System.currentTimeMillis());

    // BigText is only the default style: each media block below that runs replaces it with a
    // BigPictureStyle, and the last one to run wins (event over livestream over YouTube).
    mBuilder.setStyle(new NotificationCompat.BigTextStyle()
        .bigText(Yes2HubBigText));

    if (!TextUtils.isEmpty(Yes2HubPodcast)) {
      Uri location = Uri.parse(Yes2HubPodcast);
      Intent i = new Intent(Intent.ACTION_VIEW);
      i.setData(location);

      // A request code taken from the current time keeps the pending intents of separate
      // notifications from matching each other.
      PendingIntent pIntent = PendingIntent.getActivity(this,
          (int) System.currentTimeMillis(), i, 0);

      PendingIntent dismissIntent = NotificationActivity.getDismissIntent(NOTIFICATION_ID, getBaseContext());
      // Actions add up across blocks, so a message with several media keys gets one DISMISS and
      // one media button for each of them.
      mBuilder.addAction(R.drawable.ic_dismiss, "DISMISS", dismissIntent);

      mBuilder.addAction(R.drawable.ic_podcast, "LISTEN", pIntent);
    }

    if (!TextUtils.isEmpty(Yes2HubYoutube)) {
      Uri location = Uri.parse(Yes2HubYoutube);
      Intent i = new Intent(Intent.ACTION_VIEW);
      i.setData(location);

      PendingIntent pIntent = PendingIntent.getActivity(this,
          (int) System.currentTimeMillis(), i, 0);

      PendingIntent dismissIntent = NotificationActivity.getDismissIntent(NOTIFICATION_ID, getBaseContext());
      mBuilder.addAction(R.drawable.ic_dismiss, "DISMISS", dismissIntent);

      mBuilder.addAction(R.drawable.ic_youtube, "WATCH", pIntent);

      Bitmap bigPicture = getBitmapFromURL(Yes2HubYoutubeImg);

      mBuilder.setStyle(new NotificationCompat.BigPictureStyle()
          .bigPicture(bigPicture).setSummaryText(Yes2HubSubText));
    }

    if (!TextUtils.isEmpty(Yes2HubLivestream)) {
      // The DISMISS and WATCH buttons appear only when the soon flag is exactly "1". The big
      // picture below is set whenever a livestream URL is present.
      if (!TextUtils.isEmpty(Yes2HubLivestreamSoon)) {
        if (Yes2HubLivestreamSoon.equals("1")) {
          Uri location = Uri.parse(Yes2HubLivestream);
          Intent i = new Intent(Intent.ACTION_VIEW);
          i.setData(location);

          PendingIntent pIntent = PendingIntent.getActivity(this,
              (int) System.currentTimeMillis(), i, 0);

          PendingIntent dismissIntent = NotificationActivity.getDismissIntent(NOTIFICATION_ID, getBaseContext());
          mBuilder.addAction(R.drawable.ic_dismiss, "DISMISS", dismissIntent);

          mBuilder.addAction(R.drawable.ic_livestream, "WATCH", pIntent);
        }
      }

      Bitmap bigPicture = getBitmapFromURL(Yes2HubLivestreamImg);

      mBuilder.setStyle(new NotificationCompat.BigPictureStyle()
          .bigPicture(bigPicture).setSummaryText(Yes2HubSubText));
    }

    if (!TextUtils.isEmpty(Yes2HubEvent)) {
      Uri location = Uri.parse(Yes2HubEventMap);
      Intent i = new Intent(Intent.ACTION_VIEW);
      // Restricting the intent to this package opens the map URI only in that maps app.
      i.setPackage("com.google.android.apps.maps");
      i.setData(location);

      PendingIntent pIntent = PendingIntent.getActivity(this,
          (int) System.currentTimeMillis(), i, 0);

      PendingIntent dismissIntent = NotificationActivity.getDismissIntent(NOTIFICATION_ID, getBaseContext());
      mBuilder.addAction(R.drawable.ic_dismiss, "DISMISS", dismissIntent);

      mBuilder.addAction(R.drawable.ic_map, "VIEW MAP", pIntent);

      Bitmap bigPicture = getBitmapFromURL(Yes2HubEventImg);

      mBuilder.setStyle(new NotificationCompat.BigPictureStyle()
          .bigPicture(bigPicture).setSummaryText(Yes2HubSubText));
    }

    mBuilder.setContentIntent(contentIntent);

    // DEFAULT_ALL turns on the default sound, vibration and lights. Auto-cancel removes the
    // notification once its content intent is tapped.
    mBuilder.setDefaults(Notification.DEFAULT_ALL);

    mBuilder.setAutoCancel(true);

    // Only notify when the message is addressed to the logged-in user
    String my_handle = getCookie("https://portal.example", "yes2hub_name");
    // Plus signs are removed and both sides are lowercased before comparing. For example, a cookie
    // value "Jo+Smith" becomes "josmith" and matches a handle of "JoSmith".
    my_handle = my_handle.replace("+", "").toLowerCase();

    Yes2HubHandle = Yes2HubHandle.toLowerCase();
    if (my_handle.equals(Yes2HubHandle)) {
      mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
    }
  }
}
