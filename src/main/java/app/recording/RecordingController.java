/*
 * Holds the recording and playback state shared with SoundRecorder: timing fields, the sample
 * file, a MediaPlayer and an integer state. Every state change goes through setState or
 * signalStateChanged, which ask the recorder to refresh its UI. stopRecording tells
 * RecorderService to stop through an intent, works out the recorded seconds without paused time,
 * then drops to state 0 and releases any player. discardRecording also deletes the file. As the
 * MediaPlayer completion and error listener, it stops when playback ends or fails.
 */
package app.recording;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.media.MediaPlayer;

import com.zalledex.ringtone.R;
import com.zalledex.ringtone.myrecorder.RecorderService;
import com.zalledex.ringtone.myrecorder.SoundRecorder;

import java.io.File;

/**
 * Owns the recording state machine and the shared recording/playback state used by
 * sound recorder so the various collaborators read from one place.
 */
public final class RecordingController implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
    /**
     * Wall-clock milliseconds when recording began. Together with pausedDuration and
     * pauseStartTime it yields duration.
     */
    public long startTime;
    public long pausedDuration;
    public File sampleFile;
    public MediaPlayer player;
    public int state;
    public File playbackFile;
    public String fileName;
    public SoundRecorder context;
    public String fileExtension;
    /**
     * Length of the recording in whole seconds, set by stopRecording and cleared by
     * discardRecording.
     */
    public int duration;
    public SoundRecorder recorder;
    public long pauseStartTime;

    /**
     * Code 1 shows the storage-access message and codes 2 or 3 show the internal-error message.
     * Any other code, or a null recorder, shows nothing.
     */
    public final void showError(int i) {
        SoundRecorder rec = recorder;
        if (rec != null) {
            Resources r = rec.getResources();
            String str = null;
            if (i != 1) {
                if (i == 2 || i == 3) {
                    str = r.getString(R.string.error_app_internal);
                }
            } else {
                str = r.getString(R.string.error_sdcard_access);
            }
            if (str != null) {
                rec.createDialogBuilder().setTitle(R.string.app_name)
                                         .setMessage(str)
                                         .setPositiveButton(R.string.button_ok, null)
                                         .setCancelable(false)
                                         .show();
            }
        }
    }

    public final void setState(int newState) {
        // Setting the same state again is ignored, so the UI is not refreshed when nothing
        // changed.
        if (newState == this.state) return;
        this.state = newState;
        signalStateChanged(newState);
    }

    public final void signalStateChanged(int newState) {
        SoundRecorder rec = this.recorder;
        if (rec != null) {
            // States 1 and 2 clear the recorder's interrupted flag and error message. Every state,
            // 0 included, still triggers updateUi.
            if (newState == 2 || newState == 1) {
                rec.sampleInterrupted = false;
                rec.errorUiMessage = null;
            }
            rec.updateUi();
        }
    }

    public final void stopRecording() {
        Context ctx;
        if (RecorderService.isRecording()) {
            ctx = this.context;
            // The service is asked to stop with action_type 2. The elapsed time is computed only
            // while it still reports recording.
            ctx.startService(new Intent(ctx, RecorderService.class)
                    .putExtra("action_type", 2));
            long currentTimeMillis = System.currentTimeMillis();
            // State 3 is paused: the pause still in progress is not counted
            if (3 == this.state) {
                // Example: start 0, now 65000 ms, earlier pauses 5000 ms, current pause began at
                // 60000. That gives (65000 - 5000 - 5000) / 1000 = 55 seconds.
                this.duration = (int) ((((currentTimeMillis - this.startTime) - this.pausedDuration) - (System.currentTimeMillis() - this.pauseStartTime)) / 1000);
            } else {
                this.duration = (int) (((currentTimeMillis - this.startTime) - this.pausedDuration) / 1000);
            }
            // A recording shorter than one second is reported as 1 instead of 0.
            if (this.duration == 0) {
                this.duration = 1;
            }
        }
        setState(0);
        if (this.player != null) {
            this.player.stop();
            this.player.release();
            this.player = null;
            setState(0);
        }
    }

    public final void discardRecording() {
        stopRecording();
        if (this.sampleFile != null) {
            this.sampleFile.delete();
        }
        this.sampleFile = null;
        this.duration = 0;
        // signalStateChanged is called directly because stopRecording already set state 0.
        // setState(0) would be skipped and the UI would not refresh after the file is gone.
        signalStateChanged(0);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        stopRecording();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        stopRecording();
        showError(1);
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion.
        return true;
    }
}
