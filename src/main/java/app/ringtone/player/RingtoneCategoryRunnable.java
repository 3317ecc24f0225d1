/*
 * Runs posted steps of ringtone playback in RingtoneCategoryActivity, chosen by kind: 0 stops
 * playback at position, 1 refreshes that row in ringtoneAdapter, and any other kind starts a URL
 * lookup for the row. That last path reads the MediaItem's url, passes it to storage's child and then
 * getDownloadUrl, and attaches DownloadSuccessListener and DownloadFailureListener2 to the resulting task.
 */
package app.ringtone.player;

import com.zalledex.ringtone.download.RingtoneCategoryActivity;

public final class RingtoneCategoryRunnable implements Runnable {

    public final int kind;
    public final RingtoneCategoryActivity activity;
    public final int position;
    public RingtoneCategoryRunnable(final RingtoneCategoryActivity activity, final int position, final int kind) {
        this.kind = kind;
        this.activity = activity;
        this.position = position;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0: {
                RingtoneCategoryActivity activity = this.activity;
                int defaultPosition = RingtoneCategoryActivity.defaultPosition;
                activity.stopPlaybackAt(position);
                break;
            }
            case 1: {
                if (activity.ringtoneAdapter != null) {
                    // Skips the refresh when no adapter is set.
                    activity.ringtoneAdapter.notifyItemChanged(position);
                }
                break;
            }
            default: {
                String downloadUrl; // Variable to hold the URL string
                int defaultPosition = RingtoneCategoryActivity.defaultPosition;
                try {
                    // An invalid position, a missing url or an exception while reading the list
                    // stops playback at that position instead of starting a lookup.
                    if (position < 0 || position >= activity.ringtones.size()) {
                        activity.stopPlaybackAt(position);
                        return;
                    }
                    MediaItem mediaItem = (MediaItem) activity.ringtones.get(position);
                    String storagePath = mediaItem.url;
                    if (storagePath != null && !storagePath.isEmpty()) {
                        downloadUrl = storagePath;
                    } else {
                        activity.stopPlaybackAt(position);
                        return;
                    }
                } catch (Exception e) {
                    activity.stopPlaybackAt(position);
                    return;
                }
                // If playingPosition has changed in the meantime, nothing happens: the lookup
                // starts only for the row still marked as playing, and a failure to start it stops
                // playback.
                if (activity.playingPosition == position) { // Check if still playing intended song
                    try { // Try block for getting the URL
                        activity.storage.child(downloadUrl)
                                .getDownloadUrl()
                                .addOnSuccessListener(new DownloadSuccessListener(activity, position))
                                .addOnFailureListener(new DownloadFailureListener2(activity, position));
                    } catch (Exception e) {
                        activity.stopPlaybackAt(position);
                    }
                }
            }
        }
    }
}
