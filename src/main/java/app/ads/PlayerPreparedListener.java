/*
 * Once a MediaPlayer finishes preparing, stores it in the mediaPlayer field of the edit activity
 * that the owning ReadErrorHolder holds as its target.
 */
package app.ads;

import android.media.MediaPlayer;

import com.zalledex.ringtone.RingdroidEditActivity;

public final class PlayerPreparedListener implements MediaPlayer.OnPreparedListener {

    public final ReadErrorHolder owner;

    public PlayerPreparedListener(ReadErrorHolder owner) {
        this.owner = owner;
    }

    @Override
    public final void onPrepared(MediaPlayer player) {
        RingdroidEditActivity activity = (RingdroidEditActivity) owner.target;
        activity.mediaPlayer = player;
    }
}
