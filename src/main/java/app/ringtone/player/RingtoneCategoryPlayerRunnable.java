/*
 * Cleans up a MediaPlayer for RingtoneCategoryActivity. Kind 0 works under activity.lock: it
 * releases the player through the activity only when it is still the current one at a playing
 * position other than -1. A player that has already been replaced is released directly, and any
 * failure is ignored. Any other kind hands the player and position to releasePlayerAndStop, and
 * this is the kind PlayerErrorListener posts.
 */
package app.ringtone.player;

import android.media.MediaPlayer;

import com.zalledex.ringtone.download.RingtoneCategoryActivity;

public final class RingtoneCategoryPlayerRunnable implements Runnable {

    public final int kind;
    public final RingtoneCategoryActivity activity;
    public final MediaPlayer player;
    public final int position;

    public RingtoneCategoryPlayerRunnable(final RingtoneCategoryActivity activity, final MediaPlayer player, final int position, final int kind) {
        this.kind = kind;
        this.activity = activity;
        this.player = player;
        this.position = position;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0: {
                synchronized (activity.lock) {
                    // Checking the player and the position together keeps a late task from
                    // releasing a player that was started for another row.
                    if (player == activity.mediaPlayer && activity.playingPosition == position && position != -1) {
                        activity.releasePlayer(player);
                    } else if (player != null && player != activity.mediaPlayer) {
                        try {
                            player.release();
                        } catch (Exception ignored) {
                            // ignore
                        }
                    }
                }
                break;
            }
            default: {
                RingtoneCategoryActivity activity = this.activity;
                MediaPlayer mediaPlayer = this.player;
                int playingPosition = this.position;
                int index = RingtoneCategoryActivity.defaultPosition;
                activity.releasePlayerAndStop(mediaPlayer, playingPosition);
                break;
            }
        }
    }
}
