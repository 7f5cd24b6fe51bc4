package widget.audio;

import android.media.AudioManager;
import android.media.MediaPlayer;

/**
 * 语音播放: one shared player, so starting a sound ends the one before it.
 */
public class MediaManager {

    /**
     * One player for the whole process, shared by every caller.
     */
    private static MediaPlayer mMediaPlayer;

    /**
     * Plays path (a file path or a file:// uri). A sound still playing is dropped without its
     * listener being called. The listener also hears a sound that cannot be played.
     */
    public static void playSound(String path, MediaPlayer.OnCompletionListener onCompletionListener) {
        if (mMediaPlayer == null) {
            mMediaPlayer = new MediaPlayer();
        } else {
            // reset returns a used player to idle, which it must be before setDataSource.
            mMediaPlayer.reset();
        }
        mMediaPlayer.setOnCompletionListener(onCompletionListener);
        try {
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mMediaPlayer.setDataSource(path);
            mMediaPlayer.prepare();
            mMediaPlayer.start();
        } catch (Exception e) {
            // Reset first so the listener sees an idle player.
            mMediaPlayer.reset();
            // The listener must not be null, since the failure path calls it directly.
            onCompletionListener.onCompletion(mMediaPlayer);
        }
    }

    /**
     * Ends the current sound without calling its listener.
     */
    public static void stop() {
        if (mMediaPlayer != null) {
            mMediaPlayer.reset();
        }
    }

    public static void release() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            // Nulled because a released player cannot be reused; the next playSound builds a new
            // one.
            mMediaPlayer = null;
        }
    }
}
