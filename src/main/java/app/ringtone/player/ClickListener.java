/*
 * Dispatches view clicks by kind to different targets: 0 shows a reward ad in
 * RingtoneCategoryActivity, 1 opens MusicPlayerActivity for a tapped ringtone row, 2 runs a
 * SnackbarMessage's action if it has one, 3 cancels RingtonePickerActivity, and any other kind
 * invokes target as a Function0. Kind 1 is the involved path: it stops any preview under activity.lock,
 * releases the old player outside the lock, and passes the row position and the whole ringtone
 * list to the player screen.
 */
package app.ringtone.player;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;

import com.zalledex.ringtone.download.MusicPlayerActivity;
import com.zalledex.ringtone.download.RingtoneCategoryActivity;
import com.zalledex.ringtone.ui.contact.ContactManagerActivity;
import com.zalledex.ringtone.ui.contact.RingtonePickerActivity;

import app.contacts.ringtone.SnackbarMessage;
import kotlin.jvm.functions.Function0;
import util.ActivityUtils;

public final class ClickListener implements View.OnClickListener {

    public final int kind;
    /**
     * Cast in each branch, so target must match kind; kind 1 expects a MediaRowHolder.
     */
    public final Object target;

    public ClickListener(final Object target, final int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onClick(final View view) {
        switch (kind) {
            case 0: {
                final RingtoneCategoryActivity activity = (RingtoneCategoryActivity) target;
                int index = RingtoneCategoryActivity.defaultPosition;
                activity.showRewardAd();
                break;
            }
            case 1: {
                MediaRowHolder holder = (MediaRowHolder) target;
                int position = holder.getAdapterPosition();
                // getAdapterPosition returns -1, RecyclerView.NO_POSITION, when the holder has no
                // current position, and the click is then ignored.
                if (-1 != position) {
                    RingtoneCategoryActivity activity = holder.adapter.activity;
                    if (ActivityUtils.isActivityAlive(activity)) {
                        MediaPlayer playerToRelease = null;
                        // Only the handoff happens under the lock: mediaPlayer is cleared and
                        // playingPosition set to -1 there. A prepared callback that arrives later
                        // therefore no longer matches and releases its own player.
                        synchronized (activity.lock) {
                            activity.cancelProgressUpdates();
                            if (activity.mediaPlayer != null) {
                                playerToRelease = activity.mediaPlayer;
                                activity.mediaPlayer = null;
                            }
                            activity.playingPosition = -1;
                        }
                        // Release happens after the lock is dropped, and any exception from it is
                        // swallowed.
                        if (playerToRelease != null) {
                            try {
                                playerToRelease.release(); // Try-catch for release
                            } catch (Exception ignored) {
                                // ignore
                            }
                        }
                        try { // Try block to cover the intent logic
                            // With 5 ringtones, only positions 0 to 4 open the player. Any other
                            // position, or an exception while building the intent, is silently
                            // ignored.
                            if (activity.ringtones != null && position >= 0 && position < activity.ringtones.size()) { // Ensure list isn't null
                                final Intent intent = new Intent(activity, MusicPlayerActivity.class);
                                intent.putExtra("position", position);
                                intent.putExtra("musicList", activity.ringtones);
                                activity.startActivity(intent);
                            }
                        } catch (Exception ignored) {
                            // ignore
                        }
                    }
                }
                break;
            }
            case 2: {
                SnackbarMessage snackbarMessage = (SnackbarMessage) target;
                int index = ContactManagerActivity.DEFAULT_TAB;
                Function0 function0 = snackbarMessage.action;
                if (function0 != null) {
                    function0.invoke();
                }
                break;
            }
            case 3: {
                final RingtonePickerActivity activity = (RingtonePickerActivity) target;
                int index = RingtonePickerActivity.DEFAULT_INDEX;
                activity.setResult(Activity.RESULT_CANCELED);
                activity.finish();
                break;
            }
            default: {
                ((Function0) target).invoke();
                break;
            }
        }
    }
}
