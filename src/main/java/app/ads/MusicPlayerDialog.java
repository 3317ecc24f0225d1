/*
 * Small audio player dialog: startPlayback loads sourcePath into the MediaPlayer, then posts
 * progressUpdater on handler after 100 ms. The seek bar works in percent of durationMs. state
 * records playing (0), paused (playingPosition) or stopped (stoppedState), and onStop releases the
 * player.
 */
package app.ads;

import android.app.Dialog;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zalledex.ringtone.R;

import java.io.IOException;

public final class MusicPlayerDialog extends Dialog implements SeekBar.OnSeekBarChangeListener {

    /**
     * Formats milliseconds as minutes and zero-padded seconds, dropping the remainder; e.g. 125999
     * ms gives 125 s and "2:05".
     */
    public static String formatTime(MusicPlayerDialog dialog, int millis) {
        int totalSeconds = millis / 1000;
        int minutes = totalSeconds / 60;
        int seconds = totalSeconds % 60;
        StringBuilder sb = new StringBuilder();
        sb.append(minutes);
        sb.append("");
        sb.append(":");
        String secStr = String.format("%02d", Integer.valueOf(seconds));
        sb.append(secStr);
        return sb.toString();
    }

    public Runnable progressUpdater;
    public ImageButton playButton;
    public SeekBar seekBar;
    public TextView elapsedText;
    public TextView totalText;
    public MediaPlayer player;
    public Handler handler;
    public int state;
    public int playingPosition;
    public int durationMs;
    public int stoppedState;
    public String sourcePath;

    public final void startPlayback() {
        try {
            {
                MediaPlayer mediaPlayer = this.player;
                // reset returns the player to its idle state so a new data source can be set, and
                // prepare blocks until the file is ready before start.
                mediaPlayer.reset();
                mediaPlayer.setDataSource(this.sourcePath);
                mediaPlayer.prepare();
                mediaPlayer.start();
                this.state = 0;
                this.playButton.setImageResource(R.drawable.ic_paush_main_audio);
                this.seekBar.setProgress(0);
                this.handler.postDelayed(this.progressUpdater, 100L);
            }
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
            showPlaybackError();

        } catch (IllegalStateException ex) {
            ex.printStackTrace();
            showPlaybackError();

        } catch (IOException ex) {
            ex.printStackTrace();
            showPlaybackError();
        }
    }

    private void showPlaybackError() {
        this.state = this.stoppedState;
        this.playButton.setImageResource(R.drawable.ic_play_main_audio);
        Toast.makeText(getContext(), R.string.play_error, Toast.LENGTH_SHORT).show();
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
        // Updates pause while the thumb is dragged and restart in onStopTrackingTouch.
        this.handler.removeCallbacks(this.progressUpdater);
    }

    @Override
    public final void onStop() {
        super.onStop();
        // The updater is removed before the player is released, so this dialog schedules no
        // further update.
        this.handler.removeCallbacks(this.progressUpdater);
        if (this.player != null) {
            if (this.player.isPlaying()) {
                this.player.stop();
            }

            this.player.release();
            this.state = this.stoppedState;
        }
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
        Handler handler = this.handler;
        Runnable progUpdater = this.progressUpdater;
        handler.removeCallbacks(progUpdater);
        int dur = this.durationMs;
        int progVal = seekBar.getProgress();
        // progress is a percentage of the track length
        int seekPos = dur * progVal / 100;
        // E.g. progress 25 of a 200000 ms track seeks to 50000 ms.
        this.player.seekTo(seekPos);
        this.handler.postDelayed(this.progressUpdater, 100L);
    }

    public MusicPlayerDialog(Context paramContext, int paramInt) {
        super(paramContext, paramInt);
    }
}
