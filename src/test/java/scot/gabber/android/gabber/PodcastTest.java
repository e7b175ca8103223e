/*
 * Drives the app's media players and its podcast notification service under Robolectric and checks
 * the events their listeners report. wav writes a silent PCM file of a given length, listenTo
 * records prepared, completed and error into the shared events list, and play takes one player
 * through its whole lifecycle against that list. Wait.until pumps the main looper while the
 * players' own threads work. The last test goes from the login page's JavaScript bridge to the
 * started service, then works its notification buttons.
 */
package scot.gabber.android.gabber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import jonathanfinerty.once.Once;
import zenvera.AndroidMediaPlayer;
import zenvera.ExoMediaPlayer;
import zenvera.ZenveRa;

@RunWith(RobolectricTestRunner.class)
public class PodcastTest {
    /**
     * Filled by the listeners that listenTo sets; tests clear it between players because play
     * asserts its exact contents.
     */
    private final List<String> events = new ArrayList<>();

    // 8 kHz mono 16-bit silence
    private static File wav(int ms) throws IOException {
        // At 8000 samples a second of 2 bytes each, a millisecond is 16 bytes: 500 ms gives 8000
        // data bytes and a file of 8044. ByteBuffer.allocate zero-fills, so every sample after the
        // 44-byte header is silence.
        int data = 16 * ms;
        ByteBuffer b = ByteBuffer.allocate(44 + data).order(ByteOrder.LITTLE_ENDIAN);
        // The RIFF size counts everything after its own 8 bytes, so 36 header bytes plus the data;
        // the fmt fields are PCM, one channel, 8000 Hz, 16000 bytes a second, 2-byte frames and 16
        // bits.
        b.put("RIFF".getBytes()).putInt(36 + data).put("WAVEfmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(8000).putInt(16000)
                .putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(data);
        File file = File.createTempFile("podcast", ".wav");
        Files.write(file.toPath(), b.array());
        return file;
    }

    private ZenveRa listenTo(ZenveRa player) {
        player.setOnPreparedListener(hmp -> events.add("prepared"));
        player.setOnCompletionListener(hmp -> events.add("completed"));
        player.setOnErrorListener((error, hmp) -> events.add("error"));
        return player;
    }

    // Every call that ZenveRa lists, from prepare to completion
    private void play(ZenveRa player, String source, int duration) throws Exception {
        // The source must be set before prepare, and the duration is read only after the prepared
        // event has arrived.
        listenTo(player).setDataSource(source);
        player.prepare();
        Wait.until(() -> events.contains("prepared"));
        assertEquals(duration, player.getDuration());
        player.setVolume(0.5f);
        assertEquals(0.5f, player.getVolume(), 0f);
        player.setPlaybackParams(1.5f, 1f);
        player.play();
        Wait.until(player::isPlaying);
        player.pause();
        assertFalse(player.isPlaying());
        player.seekTo(250);
        Wait.until(() -> player.getCurrentPosition() == 250);
        player.play();
        Wait.until(() -> events.contains("completed"));
        player.release();
        // Exactly one prepared and one completed, in that order, so no error was reported and no
        // listener fired twice.
        assertEquals(List.of("prepared", "completed"), events);
    }

    @Test
    public void exoPlayerPlaysALocalFileAndReportsAMissingOne() throws Exception {
        ZenveRa player = ZenveRa.getInstance(RuntimeEnvironment.getApplication());
        assertTrue(player instanceof ExoMediaPlayer);
        play(player, wav(500).getPath(), 500);

        events.clear();
        player = listenTo(ZenveRa.getInstance(RuntimeEnvironment.getApplication()));
        // A file URI to a path that does not exist; the failure has to come back through the error
        // listener after prepare, not as an exception.
        player.setDataSource(new File("missing.wav").toURI().toString());
        player.prepare();
        Wait.until(() -> events.contains("error"));
        player.release();
    }

    @Test
    public void androidMediaPlayerPlaysAndReportsErrors() throws Exception {
        String path = wav(500).getPath();
        // Robolectric's MediaPlayer shadow plays only sources it has media info for; here a 500 ms
        // duration with no preparation delay, matching what play asserts.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(500, 0));
        play(new AndroidMediaPlayer(RuntimeEnvironment.getApplication()), path, 500);

        events.clear();
        ShadowMediaPlayer.addException(DataSource.toDataSource("broken.mp3"), new IOException("unreadable"));
        listenTo(new AndroidMediaPlayer(RuntimeEnvironment.getApplication())).setDataSource("broken.mp3");
        // No prepare and no wait: AndroidMediaPlayer has to catch the IOException inside
        // setDataSource and report the error at once, or the line above would throw.
        assertEquals(List.of("error"), events);
    }

    private static Intent action(Notification notification, int index) {
        return shadowOf(notification.actions[index].actionIntent).getSavedIntent();
    }

    @Test
    public void podcastNotifyPlaysWithPauseAndStopInItsNotification() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Portal.start();
        Once.initialise(app);
        Once.markDone("showAppTour");
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        ((LoginActivity.WebAppInterface) shadowOf((WebView) login.findViewById(R.id.activity_main_webview)).getJavascriptInterface("Android"))
                .streamMedia(wav(10000).getPath(), "Radio Group", "Episode 1", "undefined");
        // streamMedia is expected to have started PodcastNotify; that intent is replayed into a
        // service built by hand.
        Intent start = shadowOf(app).getNextStartedService();

        ServiceController<PodcastNotify> controller = Robolectric.buildService(PodcastNotify.class, start).create().startCommand(0, 1);
        PodcastNotify service = controller.get();
        Wait.until(() -> service.player.isPlaying());
        Notification playing = shadowOf(service).getLastForegroundNotification();
        assertEquals("Radio Group", playing.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Episode 1", playing.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("Pause", playing.actions[0].title.toString());

        // The first notification's action 0 intent is sent twice, pausing and then resuming, so it
        // toggles rather than always pausing; start ids 2 to 4 follow the first command's 1.
        service.onStartCommand(action(playing, 0), 0, 2);
        assertFalse(service.player.isPlaying());
        assertEquals("Play", shadowOf(service).getLastForegroundNotification().actions[0].title.toString());
        service.onStartCommand(action(playing, 0), 0, 3);
        Wait.until(() -> service.player.isPlaying());
        assertEquals("Pause", shadowOf(service).getLastForegroundNotification().actions[0].title.toString());

        service.onStartCommand(action(playing, 1), 0, 4);
        // Runs the looper so that anything the stop action posted there has happened before the
        // checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertTrue(shadowOf(service).isForegroundStopped());
        assertNull(shadowOf(service).getLastForegroundNotification());
    }
}
