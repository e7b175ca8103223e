/*
 * Offers one playback API over two engines. The static factory picks a concrete subclass from the
 * device's API level, and callers then drive it through the abstract methods for source,
 * preparation, transport, volume, tempo and release. Events come back through three listener
 * fields that the setters fill. Those fields are package-private, so any class in this package can
 * invoke them. The base class itself keeps no playback state beyond these listeners.
 */
package zenvera;

import android.content.Context;
import android.os.Build;

/**
 * Hybrid wrapper around android and exoplayer media players.
 */

public abstract class ZenveRa {
  /**
   * Each call builds a new player. API level 16 (Jelly Bean) and above gets ExoMediaPlayer, and
   * older devices get AndroidMediaPlayer. Callers only see the abstract type, so they work the
   * same way on either engine.
   */
  public static ZenveRa getInstance(Context context) {
    ZenveRa res;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
      res = new ExoMediaPlayer(context);
    } else {
      res = new AndroidMediaPlayer(context);
    }
    return res;
  }

	/* Common player interface functions. */

  /**
   * Sets the data source.
   *
   * @param path the filepath or uri to set as the player data source.
   */
  public abstract void setDataSource(String path);

  /**
   * Prepares the player for playback after setting the source and the callbacks.
   */
  public abstract void prepare();

  /**
   * Starts or resumes playback.
   */
  public abstract void play();

  /**
   * Pauses playback. Call play() to resume.
   */
  public abstract void pause();

  /**
   * Seeks to specified time position.
   *
   * @param positionMs the offset in milliseconds from the start to seek to.
   */
  public abstract void seekTo(int positionMs);

  /**
   * Gets the current playback position.
   *
   * @return the current position in milliseconds.
   */
  public abstract int getCurrentPosition();

  /**
   * Gets the duration of the file.
   *
   * @return the duration in milliseconds.
   */
  public abstract int getDuration();

  /**
   * Sets playback parameters to increase or decrease the tempo.
   *
   * @param tempo the speed at which to decode audio.
   * @param pitch the target pitch.
   */
  public abstract void setPlaybackParams(float tempo, float pitch);

  /**
   * Sets the volume for both channels.
   *
   * @param volume volume level from 0 to 1.
   */
  public abstract void setVolume(float volume);

  /**
   * Gets the current volume value.
   *
   * @return Volume value from 0 to 1.
   */
  public abstract float getVolume();

  /**
   * Checks whether it is currently playing.
   *
   * @return true if currently playing, false otherwise.
   */
  public abstract boolean isPlaying();

  /**
   * Releases resources associated with this MediaPlayer object.
   */
  public abstract void release();


  /* Listeners and callback methods */

  OnPreparedListener onPreparedListener = null;
  /**
   * All three listeners stay null until their setter is called, so code that fires them must check
   * for null first. Each setter replaces any earlier listener, and passing null clears it.
   */
  OnCompletionListener onCompletionListener = null;
  OnErrorListener onErrorListener = null;

  /**
   * Sets the callback to be invoked when the player is ready for playback.
   *
   * @param onPreparedListener The callback that will be run.
   */
  public void setOnPreparedListener(OnPreparedListener onPreparedListener) {
    this.onPreparedListener = onPreparedListener;
  }

  /**
   * Sets the callback to be invoked when the player reaches the end of the playback.
   *
   * @param onCompletionListener the callback that will be run.
   */
  public void setOnCompletionListener(OnCompletionListener onCompletionListener) {
    this.onCompletionListener = onCompletionListener;
  }

  /**
   * Sets the callback to be invoked when there has been an error.
   *
   * @param onErrorListener the callback that will be run.
   */
  public void setOnErrorListener(OnErrorListener onErrorListener) {
    this.onErrorListener = onErrorListener;
  }

  /**
   * Each callback receives the player that fired it, so one listener object can serve several
   * players.
   */
  public interface OnPreparedListener {
    /**
     * Called when the ZenveRa is ready to be played.
     */
    void onPrepared(ZenveRa hmp);
  }

  public interface OnCompletionListener {
    /**
     * Called when the end of a media source has been reached during playback.
     */
    void onCompletion(ZenveRa hmp);
  }

  /**
   * The failure is passed as an Exception together with the player that raised it.
   */
  public interface OnErrorListener {
    /**
     * Called when an error has occured.
     */
    void onError(Exception error, ZenveRa hmp);
  }

}
