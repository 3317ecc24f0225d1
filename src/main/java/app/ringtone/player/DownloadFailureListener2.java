/*
 * When the download fails, stops playback at the row that started it, provided the activity is
 * still alive.
 */
package app.ringtone.player;

import com.google.android.gms.tasks.OnFailureListener;
import com.zalledex.ringtone.download.RingtoneCategoryActivity;

public final class DownloadFailureListener2 implements OnFailureListener {

    public final RingtoneCategoryActivity activity;
    public final int position;

    public DownloadFailureListener2(RingtoneCategoryActivity activity, int position) {
        this.activity = activity;
        this.position = position;
    }

    @Override
    public void onFailure(Exception e) {
        // The callback can outlive the activity, so a finishing or destroyed one is left
        // untouched.
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        activity.stopPlaybackAt(position);
    }
}
