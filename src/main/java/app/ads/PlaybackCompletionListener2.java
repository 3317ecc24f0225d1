/*
 * When a MediaPlayer finishes, pauses playback in the editor activity, but only while it still
 * reports playing, so an editor that is already paused is left alone.
 */
package app.ads;

import android.media.MediaPlayer;

import com.zalledex.ringtone.RingdroidEditActivity;

public final class PlaybackCompletionListener2 implements MediaPlayer.OnCompletionListener {
    public final RingdroidEditActivity activity;

    public PlaybackCompletionListener2(RingdroidEditActivity ringdroidEditActivity) {
        this.activity = ringdroidEditActivity;
    }

    @Override // android.media.MediaPlayer.OnCompletionListener
    public final synchronized void onCompletion(MediaPlayer mediaPlayer) {
        RingdroidEditActivity ringdroidEditActivity = this.activity;
        if (ringdroidEditActivity.isPlaying) {
            ringdroidEditActivity.pausePlayback();
        }
    }
}
