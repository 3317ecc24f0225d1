/*
 * Handles MediaPlayer errors for the text-to-speech preview: mode 0 logs and releases the voice
 * player, clears the previewing flag and refreshes the play button; any other mode logs and
 * releases only the background-music player.
 */
package app.listeners;

import android.media.MediaPlayer;
import android.util.Log;

import com.zalledex.ringtone.tts.TextToSpeechActivity;

public final class ErrorListener implements MediaPlayer.OnErrorListener {
    public final int mode;
    public final TextToSpeechActivity activity;

    public ErrorListener(TextToSpeechActivity textToSpeechActivity, int i) {
        this.mode = i;
        this.activity = textToSpeechActivity;
    }

    @Override // android.media.MediaPlayer.OnErrorListener
    public final boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        switch (this.mode) {
            case 0:
                TextToSpeechActivity textToSpeechActivity = this.activity;
                Log.e("TextToSpeechActivity", "Voice preview error: what=" + what + ", extra=" + extra);
                textToSpeechActivity.releaseVoicePlayer();
                textToSpeechActivity.previewing = false;
                textToSpeechActivity.updatePlayButton();
                // Returning true marks the error handled, so MediaPlayer does not go on to call
                // its completion listener.
                return true;
            default:
                TextToSpeechActivity textToSpeechActivity2 = this.activity;
                Log.e("TextToSpeechActivity", "BGM preview error: what=" + what + ", extra=" + extra);
                textToSpeechActivity2.releaseBgmPlayer();
                // The background path leaves the previewing flag and the play button unchanged.
                return true;
        }
    }
}
