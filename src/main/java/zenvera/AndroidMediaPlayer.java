/*
 * Adapts the platform MediaPlayer to the ZenveRa interface. Each MediaPlayer callback is
 * registered once in the constructor and forwarded to whichever ZenveRa listener is set at that
 * moment, passing this wrapper instead of the MediaPlayer. Callers set listeners, then call
 * setDataSource and prepare, and start playback from the prepared callback, because prepare
 * returns at once. Volume is cached because MediaPlayer offers no way to read it.
 */
package zenvera;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Build;

import java.io.IOException;

/**
 * ZenveRa on Android's MediaPlayer (before SDK 16).
 */
public class AndroidMediaPlayer extends ZenveRa {
  /**
   * Lives as long as the wrapper; after release it cannot be used again.
   */
  private final MediaPlayer player = new MediaPlayer();
  /**
   * The last value given to setVolume, starting at full volume, returned by getVolume.
   */
  private float volume = 1f;

  public AndroidMediaPlayer(Context context) {
    player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
      @Override
      public void onPrepared(MediaPlayer mp) {
        // The listener is read when the callback fires, so listeners set after construction still
        // receive it.
        if (onPreparedListener != null) {
          onPreparedListener.onPrepared(AndroidMediaPlayer.this);
        }
      }
    });
    player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
      @Override
      public void onCompletion(MediaPlayer mp) {
        if (onCompletionListener != null) {
          onCompletionListener.onCompletion(AndroidMediaPlayer.this);
        }
      }
    });
    player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
      @Override
      public boolean onError(MediaPlayer mp, int what, int extra) {
        // The two error codes are packed into an IOException message, so the error listener always
        // receives an Exception.
        reportError(new IOException("MediaPlayer error " + what + " (" + extra + ")"));
        // Returning true marks the error handled, so MediaPlayer does not also call the completion
        // listener.
        return true;
      }
    });
  }

  private void reportError(Exception error) {
    if (onErrorListener != null) {
      onErrorListener.onError(error, this);
    }
  }

  @Override
  public void setDataSource(String path) {
    try {
      player.setDataSource(path);
    } catch (IOException e) {
      // A bad path is reported through the error listener instead of being thrown to the caller.
      reportError(e);
    }
  }

  @Override
  public void prepare() {
    // Returns at once; readiness is signalled later through the prepared listener.
    player.prepareAsync();
  }

  @Override
  public void play() {
    player.start();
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
    return player.getCurrentPosition();
  }

  @Override
  public int getDuration() {
    return player.getDuration();
  }

  // Tempo and pitch need SDK 23
  @Override
  public void setPlaybackParams(float tempo, float pitch) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      player.setPlaybackParams(new PlaybackParams().setSpeed(tempo).setPitch(pitch));
    }
  }

  @Override
  public void setVolume(float volume) {
    this.volume = volume;
    // The same level is applied to the left and right channels.
    player.setVolume(volume, volume);
  }

  @Override
  public float getVolume() {
    return volume;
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
