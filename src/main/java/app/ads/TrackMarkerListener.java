/*
 * When the AudioTrack reaches its notification marker, stops the owning WeightedSlotMap. If a
 * MultiTypeWrapper is stored in the owner's weights field, it also pauses the editor activity that
 * the wrapper delegates to, but only while that activity still reports playing.
 */
package app.ads;

import android.media.AudioTrack;

import app.ui.wrapper.MultiTypeWrapper;
import com.zalledex.ringtone.RingdroidEditActivity;

public final class TrackMarkerListener implements AudioTrack.OnPlaybackPositionUpdateListener {
    public final WeightedSlotMap owner;

    public TrackMarkerListener(WeightedSlotMap weightedSlotMap) {
        this.owner = weightedSlotMap;
    }

    @Override // android.media.AudioTrack.OnPlaybackPositionUpdateListener
    public final void onMarkerReached(AudioTrack audioTrack) {
        this.owner.stop();
        MultiTypeWrapper multiTypeWrapper = (MultiTypeWrapper) this.owner.weights;
        if (multiTypeWrapper != null) {
            // Locking on the wrapper serializes the check and the pause with other code that
            // synchronizes on the same object. The delegate is cast without a check, so it must be
            // a RingdroidEditActivity.
            synchronized (multiTypeWrapper) {
                RingdroidEditActivity ringdroidEditActivity = (RingdroidEditActivity) multiTypeWrapper.delegate;
                if (ringdroidEditActivity.isPlaying) {
                    ringdroidEditActivity.pausePlayback();
                }
            }
        }
    }

    @Override // android.media.AudioTrack.OnPlaybackPositionUpdateListener
    public final void onPeriodicNotification(AudioTrack audioTrack) {
    }
}
