/*
 * Handles a preview error by posting a RingtoneCategoryPlayerRunnable of kind 1 to mainHandler,
 * which passes the failing player and the position to releasePlayerAndStop.
 */
package app.ringtone.player;

import android.media.MediaPlayer;

import com.zalledex.ringtone.download.RingtoneCategoryActivity;

public final class PlayerErrorListener implements MediaPlayer.OnErrorListener {

    public final RingtoneCategoryActivity activity;
    public final int position;

    public PlayerErrorListener(final RingtoneCategoryActivity activity, final int position) {
        this.activity = activity;
        this.position = position;
    }

    @Override
    public boolean onError(final MediaPlayer errorPlayer, final int what, final int extra) {
        activity.mainHandler.post(new RingtoneCategoryPlayerRunnable(activity, errorPlayer, position, 1));
        // Returning true marks the error as handled, so no completion callback follows.
        return true;
    }
}
