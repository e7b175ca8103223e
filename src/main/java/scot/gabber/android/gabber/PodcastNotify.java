/*
 * Runs podcast playback as a started, unbound foreground service that is driven only by intents. A
 * start intent records the group and title, begins preparing the stream and posts an ongoing
 * notification. That notification's two actions send the toggle and stop intents back to this same
 * service. The notification is rebuilt from the fields each time, so any change to the title, the
 * art or the paused state must be followed by showNotification.
 */
package scot.gabber.android.gabber;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import zenvera.ZenveRa;

// Plays a podcast in the foreground, with Pause/Play and Stop in its notification
public class PodcastNotify extends Service {
    /**
     * The three action strings are matched with equals in onStartCommand, so senders such as the
     * login bridge must use exactly these values.
     */
    public static final String ACTION_START = "com.marothiatechs.customnotification.action.startforeground";
    public static final String ACTION_PLAY = "com.marothiatechs.customnotification.action.play";
    public static final String ACTION_STOP = "com.marothiatechs.customnotification.action.stopforeground";
    /**
     * A fixed id, so every showNotification call replaces the same foreground notification rather
     * than adding another.
     */
    static final int NOTIFICATION_ID = 101;

    /**
     * Null before the first start and after stop or destroy; the toggle branch and the art
     * callback both check for null.
     */
    ZenveRa player;
    /**
     * Holds the user's choice, not the player's state: a toggle sent while the stream is still
     * preparing stops onPrepared from starting playback.
     */
    private boolean paused;
    private String groupName;
    private String podcastTitle;
    private Bitmap groupArt;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent.getAction();
        if (ACTION_START.equals(action)) {
            groupName = intent.getStringExtra("groupName");
            podcastTitle = intent.getStringExtra("podcastTitle");
            // The launcher icon is shown until fetchArt delivers the group image.
            groupArt = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
            // Reset so a new podcast starts playing even if the previous one was left paused.
            paused = false;
            play(intent.getStringExtra("podcastUrl"));
            // Posted at once, before the artwork download, so the service enters the foreground
            // without waiting on the network.
            showNotification();
            fetchArt(intent.getStringExtra("groupImg"));
        } else if (ACTION_PLAY.equals(action) && player != null) {
            paused = !paused;
            if (paused) {
                player.pause();
            } else {
                player.play();
            }
            showNotification();
        } else if (ACTION_STOP.equals(action)) {
            releasePlayer();
            // Passing true also removes the notification, so no stale controls stay behind.
            stopForeground(true);
            stopSelf();
        }
        // Asks the system not to recreate the service if it is killed; playback does not resume on
        // its own.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        releasePlayer();
        super.onDestroy();
    }

    private void play(String podcastUrl) {
        // A second start releases the old player first, so two streams never play at once.
        releasePlayer();
        player = ZenveRa.getInstance(this);
        player.setOnPreparedListener(new ZenveRa.OnPreparedListener() {
            @Override
            public void onPrepared(ZenveRa hmp) {
                // prepare returns before the stream is ready, so playback starts here unless the
                // user paused while it loaded.
                if (!paused) {
                    hmp.play();
                }
            }
        });
        player.setOnErrorListener(new ZenveRa.OnErrorListener() {
            @Override
            public void onError(Exception error, ZenveRa hmp) {
                // Errors are only logged; the notification and the service stay up until stop is
                // sent.
                Log.e("PodcastNotify", "Podcast could not be played", error);
            }
        });
        player.setDataSource(podcastUrl);
        player.prepare();
    }

    private void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    private void showNotification() {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_podcast)
                .setLargeIcon(groupArt)
                .setContentTitle(groupName)
                .setContentText(podcastTitle)
                .setOngoing(true)
                .addAction(R.drawable.ic_podcast, paused ? "Play" : "Pause", serviceIntent(ACTION_PLAY))
                .addAction(R.drawable.ic_dismiss, "Stop", serviceIntent(ACTION_STOP));
        // Calling startForeground again with the same id updates the notification in place and
        // keeps the service in the foreground.
        startForeground(NOTIFICATION_ID, builder.build());
    }

    private PendingIntent serviceIntent(String action) {
        Intent intent = new Intent(this, PodcastNotify.class).setAction(action);
        // Both actions share request code 0 but differ by action, so they do not match each other,
        // and flags 0 reuses a matching pending intent that already exists.
        return PendingIntent.getService(this, 0, intent, 0);
    }

    // The group's image is fetched off the main thread; the launcher icon stays when it can't be had
    private void fetchArt(String groupImg) {
        new AsyncTask<String, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(String... urls) {
                // Runs on a background thread; the result is handed to onPostExecute on the main
                // thread.
                return GcmIntentService.getBitmapFromURL(urls[0]);
            }

            @Override
            protected void onPostExecute(Bitmap art) {
                // A null image keeps the launcher icon, and a null player means stop came first,
                // so a notification that was already removed is not posted again.
                if (art != null && player != null) {
                    groupArt = art;
                    showNotification();
                }
            }
        }.execute(groupImg);
    }
}
