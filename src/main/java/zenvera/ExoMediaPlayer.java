/*
 * Adapts ExoPlayer to the ZenveRa interface by turning its playback state changes into the
 * prepared and completion callbacks and its errors into the error callback. ExoPlayer reports
 * READY again after seeks and rebuffering, so the prepared flag limits the prepared callback to
 * once per prepare call. Positions and durations are narrowed from ExoPlayer's long milliseconds
 * to int.
 */
package zenvera;

import android.content.Context;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;

/**
 * ZenveRa on ExoPlayer (SDK 16 and up).
 */
public class ExoMediaPlayer extends ZenveRa {
  private final ExoPlayer player;
  /**
   * Set by the first READY after prepare and cleared by prepare.
   */
  private boolean prepared;

  public ExoMediaPlayer(Context context) {
    player = new ExoPlayer.Builder(context).build();
    player.addListener(new Player.Listener() {
      @Override
      public void onPlaybackStateChanged(int state) {
        // Without the flag, reaching READY again after buffering would call the prepared listener
        // a second time.
        if (state == Player.STATE_READY && !prepared) {
          prepared = true;
          if (onPreparedListener != null) {
            onPreparedListener.onPrepared(ExoMediaPlayer.this);
          }
        } else if (state == Player.STATE_ENDED && onCompletionListener != null) {
          onCompletionListener.onCompletion(ExoMediaPlayer.this);
        }
      }

      @Override
      public void onPlayerError(PlaybackException error) {
        if (onErrorListener != null) {
          onErrorListener.onError(error, ExoMediaPlayer.this);
        }
      }
    });
  }

  @Override
  public void setDataSource(String path) {
    player.setMediaItem(MediaItem.fromUri(path));
  }

  @Override
  public void prepare() {
    // Cleared before preparing, so a new source gets its own prepared callback.
    prepared = false;
    player.prepare();
  }

  @Override
  public void play() {
    player.play();
  }

  @Override
  public void pause() {
    player.pause();
  }

  @Override
  public void seekTo(int positionMs) {
    player.seekTo(positionMs);
  }

  @Override
  public int getCurrentPosition() {
    // Milliseconds narrowed to int, which holds positions up to about 24.8 days (2^31 ms).
    return (int) player.getCurrentPosition();
  }

  @Override
  public int getDuration() {
    long duration = player.getDuration();
    // An unknown duration, reported as C.TIME_UNSET, for example before the media has loaded, is
    // returned as -1.
    return duration == C.TIME_UNSET ? -1 : (int) duration;
  }

  @Override
  public void setPlaybackParams(float tempo, float pitch) {
    // Speed comes first, then pitch, so tempo 1.5 with pitch 1.0 plays faster at the same pitch.
    player.setPlaybackParameters(new PlaybackParameters(tempo, pitch));
  }

  @Override
  public void setVolume(float volume) {
    // ExoPlayer keeps the volume itself, so unlike the MediaPlayer adapter nothing is cached here.
    player.setVolume(volume);
  }

  @Override
  public float getVolume() {
    return player.getVolume();
  }

  @Override
  public boolean isPlaying() {
    return player.isPlaying();
  }

  @Override
  public void release() {
    player.release();
  }
}
