/*
 * Starts a ringtone preview once its MediaPlayer is prepared, but only if that player is still the
 * activity's current one for the same position; otherwise the stale player is released. When the
 * player starts, the progress updates restart and a row refresh is posted as
 * RingtoneCategoryRunnable kind 1. If start throws IllegalStateException, releasePlayerAndStop is
 * called instead.
 */
package app.ringtone.player;

import android.media.MediaPlayer;

import com.zalledex.ringtone.download.RingtoneCategoryActivity;

public final class PlayerPreparedListener implements MediaPlayer.OnPreparedListener {

    public final RingtoneCategoryActivity activity;
    public final int position;

    public PlayerPreparedListener(final RingtoneCategoryActivity activity, final int position) {
        this.activity = activity;
        this.position = position;
    }

    @Override
    public void onPrepared(final MediaPlayer preparedPlayer) {
        // The check and the start happen under the same lock that ClickListener holds while it
        // swaps mediaPlayer out.
        synchronized (activity.lock) {
            if (preparedPlayer == activity.mediaPlayer && activity.playingPosition == position) {
                try { // Try block for preparedPlayer.start()
                    preparedPlayer.start();
                    if (activity.progressHandler != null && activity.progressUpdater != null) {
                        // Removing the updater first keeps two copies of it from being queued.
                        activity.progressHandler.removeCallbacks(activity.progressUpdater);
                        activity.progressHandler.post(activity.progressUpdater);
                    }
                    activity.mainHandler.post(new RingtoneCategoryRunnable(activity, position, 1));
                } catch (IllegalStateException e) {
                    activity.releasePlayerAndStop(preparedPlayer, position);
                }
            } else {
                try { // Inner try
                    preparedPlayer.release();
                } catch (IllegalStateException stateException) {
                    // ignore
                }
            }
        }
    }
}
