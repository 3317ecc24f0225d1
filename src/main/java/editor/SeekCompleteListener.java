/*
 * Playback starts once the MediaPlayer has reached the window start.
 */
package editor;

import android.media.MediaPlayer;

import com.zalledex.ringtone.RingdroidEditActivity;

public final class SeekCompleteListener implements MediaPlayer.OnSeekCompleteListener {
    public final RingdroidEditActivity activity;

    public SeekCompleteListener(RingdroidEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSeekComplete(MediaPlayer mediaPlayer) {
        // The lock is on the activity object, so any other code synchronizing on the same activity
        // sees these steps together.
        synchronized (activity) {
            // isPlaying is set before start and the redraws, so updateDisplay and updatePlayButton
            // already see the playing state.
            activity.isPlaying = true;
            mediaPlayer.start();
            activity.updateDisplay();
            activity.updatePlayButton();
        }
    }
}
