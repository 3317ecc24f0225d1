/*
 * Holds the views of one ringtone row and keeps them in step with playback. The adapter creates
 * it, then calls updatePlayState to swap between the play/pause button and the buffering spinner,
 * and updateProgress to show elapsed and total time as mm:ss via formatTime. Construction also
 * gives the play button a random two-color oval background and wires the more button to the
 * activity's context menu.
 */
package app.ringtone.player;

import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalledex.ringtone.R;
import com.zalledex.ringtone.download.RingtoneCategoryActivity;

import state.RowState;

import java.util.Locale;

public final class MediaRowHolder extends RecyclerView.ViewHolder {

    public final TextView currentTime;
    public final TextView totalTime;
    public final TextView title;
    public final TextView artist;
    public final ImageView moreButton;
    public final ImageView playPauseButton;
    public final ProgressBar bufferProgress;
    /**
     * Owning adapter; its activity is where the more button's context menu is registered.
     */
    public final MediaListAdapter adapter;

    public MediaRowHolder(MediaListAdapter adapter, View itemView) {
        super(itemView);
        this.adapter = adapter;
        title = itemView.findViewById(R.id.row_title);
        artist = itemView.findViewById(R.id.row_artist);
        moreButton = itemView.findViewById(R.id.item_more);
        playPauseButton = itemView.findViewById(R.id.play_pause_button);
        // Each holder gets its own pair of random colors; if building the drawable fails the
        // button keeps its layout background.
        try {
            int[] colors = {RingtoneCategoryActivity.randomColor(), RingtoneCategoryActivity.randomColor()};
            GradientDrawable cs = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
            cs.setShape(GradientDrawable.OVAL);
            playPauseButton.setBackground(cs);
        } catch (Exception e) {}
        bufferProgress = itemView.findViewById(R.id.buffer_progress);
        currentTime = itemView.findViewById(R.id.tvCurrentTime);
        totalTime = itemView.findViewById(R.id.tvTotalTime);
        // Registration must happen before any long-press on the more button for the activity's
        // context menu to open from it.
        adapter.activity.registerForContextMenu(moreButton);
        moreButton.setOnClickListener(new ClickListener(this, 1));
    }

    public void updatePlayState(int state) {
        if (playPauseButton == null || bufferProgress == null) return;
        // The switch works on RowState.fromCode's result, not the raw state passed in; any result
        // other than the two handled cases shows the play icon with the spinner hidden.
        switch (RowState.fromCode(state)) {
            case 1:
                playPauseButton.setVisibility(View.GONE);
                bufferProgress.setVisibility(View.VISIBLE);
                break;
            case 0:
                playPauseButton.setImageResource(R.drawable.ic_action_pause);
                playPauseButton.setVisibility(View.VISIBLE);
                bufferProgress.setVisibility(View.GONE);
                break;
            default:
                playPauseButton.setImageResource(R.drawable.ic_action_play);
                playPauseButton.setVisibility(View.VISIBLE);
                bufferProgress.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Whole seconds only, by integer division, and hours are dropped by the modulo: 3,725,000 ms
     * is 3725 s, giving minutes 62 % 60 = 2 and "02:05"; negatives show as 00:00.
     */
    public static String formatTime(int millis) {
        if (millis < 0) millis = 0;
        long totalSeconds = millis / 1000;
        long seconds = totalSeconds % 60;
        long minutes = (totalSeconds / 60) % 60;
        return String.format(Locale.getDefault(), "%02d:%02d", minutes, seconds);
    }

    public void updateProgress(int position, int duration) {
        if (currentTime != null) {
            currentTime.setText(formatTime(position));
        }
        // A zero or negative duration counts as unknown, so the total falls back to 00:00.
        if (totalTime != null && duration > 0) {
            CharSequence currentDuration = totalTime.getText();
            String newDuration = formatTime(duration);
            // Text is only set when it differs, avoiding a needless setText on every progress
            // update.
            if (currentDuration == null
                    || !currentDuration.toString().equals(newDuration)) {
                totalTime.setText(newDuration);
            }
        } else if (totalTime != null) {
            CharSequence currentDuration = totalTime.getText();
            if (currentDuration == null
                    || !currentDuration.toString().equals("00:00")) {
                totalTime.setText("00:00");
            }
        }
        // Both labels end up visible whatever the inputs, even when only placeholder times were
        // written.
        if (currentTime != null) {
            currentTime.setVisibility(View.VISIBLE);
        }
        if (totalTime != null) {
            totalTime.setVisibility(View.VISIBLE);
        }
    }
}
