/*
 * The progress tick of RingtoneCategoryActivity's preview: while the preview plays, the playing
 * row shows the player's position and length, and the tick runs again half a second later. It
 * stops by itself when nothing plays; cancelProgressUpdates removes a pending tick.
 */
package com.zalledex.ringtone.download;

import android.media.MediaPlayer;

import androidx.recyclerview.widget.RecyclerView;

import app.ringtone.player.MediaRowHolder;

public final class CategoryProgressTick implements Runnable {
    public final RingtoneCategoryActivity activity;

    public CategoryProgressTick(RingtoneCategoryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        synchronized (activity.lock) {
            MediaPlayer player = activity.mediaPlayer;
            int position = activity.playingPosition;
            try {
                if (player == null || position == RecyclerView.NO_POSITION || !player.isPlaying()) {
                    return;
                }
                RecyclerView.ViewHolder holder = activity.recyclerView == null ? null
                        : activity.recyclerView.findViewHolderForAdapterPosition(position);
                if (holder instanceof MediaRowHolder) {
                    ((MediaRowHolder) holder).updateProgress(player.getCurrentPosition(), player.getDuration());
                }
            } catch (IllegalStateException e) {
                return;
            }
        }
        activity.progressHandler.postDelayed(this, 500);
    }
}
