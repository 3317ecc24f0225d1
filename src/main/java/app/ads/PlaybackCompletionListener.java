/*
 * When playback finishes, resets the dialog's button to the play icon and sets its state to
 * stoppedState, so the next play click restarts the track through startPlayback.
 */
package app.ads;

import android.media.MediaPlayer;

import com.zalledex.ringtone.R;

public final class PlaybackCompletionListener implements MediaPlayer.OnCompletionListener {

    public final MusicPlayerDialog dialog;

    public PlaybackCompletionListener(MusicPlayerDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onCompletion(MediaPlayer player) {
        MusicPlayerDialog dialog = this.dialog;
        try {
            dialog.playButton.setImageResource(R.drawable.ic_play_main_audio);
            dialog.state = dialog.stoppedState;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
