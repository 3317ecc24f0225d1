/*
 * Binds the category's ringtone list to MediaRowHolder rows and marks which row is playing. Each
 * bind reads the host activity's MediaPlayer under host.lock to decide the row's play state and
 * progress, while setPlayingPosition refreshes only the rows whose state changes. Rows not at
 * playingPosition are always reset to the idle look with 00:00 elapsed.
 */
package app.ringtone.player;

import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zalledex.ringtone.R;
import com.zalledex.ringtone.download.RingtoneCategoryActivity;

import app.listeners.RowClickListener;
import util.ActivityUtils;

import java.util.ArrayList;
import java.util.List;

public final class MediaListAdapter extends RecyclerView.Adapter<MediaRowHolder> {

    public final RingtoneCategoryActivity activity;
    public final RingtoneCategoryActivity host;
    /**
     * Raw list whose entries are cast to MediaItem on bind; a null list is tolerated by
     * getItemCount.
     */
    public final List items;
    /**
     * Adapter-side playing row, NO_POSITION meaning none; bind also checks the host's own
     * playingPosition before trusting the player.
     */
    public int playingPosition = RecyclerView.NO_POSITION;

    public MediaListAdapter(RingtoneCategoryActivity activity, RingtoneCategoryActivity host,
            ArrayList items) {
        this.activity = activity;
        this.host = host;
        this.items = items;
    }

    public void setPlayingPosition(int position) {
        int previousPlayingPosition = this.playingPosition;
        this.playingPosition = position;
        // Moving from 2 to 5 refreshes rows 2 and 5; setting 5 again refreshes 5 only once, since
        // the second notify is skipped when unchanged; clearing to NO_POSITION refreshes just the
        // old row.
        if (previousPlayingPosition != RecyclerView.NO_POSITION) {
            notifyItemChanged(previousPlayingPosition);
        }
        if (playingPosition != RecyclerView.NO_POSITION && playingPosition != previousPlayingPosition) {
            notifyItemChanged(playingPosition);
        }
    }

    @NonNull
    @Override
    public MediaRowHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View v = inflater.inflate(R.layout.media_select_row, parent, false);
        return new MediaRowHolder(this, v);
    }

    @Override
    public void onBindViewHolder(@NonNull MediaRowHolder holder, int position) {
        MediaItem item = (MediaItem) (items.get(position));
        holder.title.setText(item.title);
        holder.artist.setText(item.artist);
        // Stored durations are in seconds while formatTime takes milliseconds.
        holder.totalTime.setText(MediaRowHolder.formatTime(item.durationSeconds * 1000));
        holder.currentTime.setText("00:00");
        if (playingPosition == position) {
            boolean isPlaying = false;
            if (ActivityUtils.isActivityAlive(host)) {
                // The player is read under the host's lock and only while the host still plays
                // this position; an IllegalStateException from the player leaves isPlaying false.
                synchronized (host.lock) {
                    MediaPlayer player = host.mediaPlayer;
                    if (player != null && host.playingPosition == position) {
                        try {
                            isPlaying = player.isPlaying();
                        } catch (IllegalStateException ignored) {}
                    }
                }
            }
            if (isPlaying) {
                holder.updatePlayState(1);
                if (ActivityUtils.isActivityAlive(host)) {
                    // The lock is taken again, so player and position are re-checked because they
                    // may have changed since the first read.
                    synchronized (host.lock) {
                        MediaPlayer player = host.mediaPlayer;
                        if (player != null && host.playingPosition == position) {
                            try {
                                holder.updateProgress(player.getCurrentPosition(),
                                        host.mediaPlayer.getDuration());
                            } catch (IllegalStateException ignored) {}
                        }
                    }
                }
            } else {
                holder.updatePlayState(2);
            }
        } else {
            holder.updatePlayState(3);
            if (holder.currentTime != null) holder.currentTime.setText("00:00");
        }
        // A fresh click listener per bind ties the row click to this holder.
        holder.itemView.setOnClickListener(new RowClickListener(1, this, holder));
    }

    /**
     * Row tap (RowClickListener kind 1): a tap on the playing row
     * stops its preview; a tap on another row stops the old preview and starts streaming this one
     * (RingtoneCategoryRunnable kind 2), the row showing buffering until the player starts.
     */
    public void onRowClicked(MediaRowHolder holder) {
        int position = holder.getAdapterPosition();
        if (position == RecyclerView.NO_POSITION || !ActivityUtils.isActivityAlive(host)) {
            return;
        }
        MediaPlayer old;
        boolean wasPlaying;
        synchronized (host.lock) {
            host.cancelProgressUpdates();
            old = host.mediaPlayer;
            host.mediaPlayer = null;
            wasPlaying = host.playingPosition == position;
            host.playingPosition = wasPlaying ? RecyclerView.NO_POSITION : position;
        }
        if (old != null) {
            try {
                old.release();
            } catch (Exception ignored) {
            }
        }
        setPlayingPosition(host.playingPosition);
        if (!wasPlaying && host.executor != null && !host.executor.isShutdown()) {
            host.executor.execute(new RingtoneCategoryRunnable(host, position, 2));
        }
    }

    @Override
    public int getItemCount() {
        if (items == null) return 0;
        return items.size();
    }
}
