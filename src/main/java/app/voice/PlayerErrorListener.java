/*
 * Logs the what and extra codes of a MediaPlayer error.
 */
package app.voice;

import android.media.MediaPlayer;
import android.util.Log;

/**
 * Logs media player errors and reports them as handled.
 */
public final class PlayerErrorListener implements MediaPlayer.OnErrorListener {

    @Override
    public final boolean onError(MediaPlayer mediaPlayer, int i, int i2) {
        Log.e("VoiceChangerPreview", "MediaPlayer error: " + i + ", " + i2);
        // Returning true marks the error as handled, so MediaPlayer does not also call its
        // OnCompletionListener.
        return true;
    }
}
