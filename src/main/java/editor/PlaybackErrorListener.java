/*
 * A MediaPlayer error stops the editor's playback and shows the play error.
 */
package editor;

import android.media.MediaPlayer;

import com.zalledex.ringtone.R;
import com.zalledex.ringtone.RingdroidEditActivity;

public final class PlaybackErrorListener implements MediaPlayer.OnErrorListener {
    public final RingdroidEditActivity activity;

    public PlaybackErrorListener(RingdroidEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        // Playback is paused before the error is reported, so the editor has left playback by the
        // time the error appears.
        activity.pausePlayback();
        // The message carries MediaPlayer's what and extra codes, joined as "MediaPlayer error
        // <what>, <extra>".
        activity.showError(new Exception("MediaPlayer error " + what + ", " + extra),
                activity.getResources().getText(R.string.play_error));
        // Returning true marks the error as handled, so MediaPlayer does not go on to call its
        // OnCompletionListener.
        return true;
    }
}
