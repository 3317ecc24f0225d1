/*
 * Logs MediaRecorder errors and forwards them to the recording screen's UI thread as
 * RecordStateRunnable action 1.
 */
package app.voice;

import android.media.MediaRecorder;
import android.util.Log;

import com.zalledex.ringtone.voicechanger.VoiceChangerRecordActivity;

/**
 * Logs media recorder errors and hands them to the recording screen.
 */
public final class RecorderErrorListener implements MediaRecorder.OnErrorListener {
    public final VoiceChangerRecordActivity activity;

    public RecorderErrorListener(VoiceChangerRecordActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onError(MediaRecorder mediaRecorder, int i, int i2) {
        Log.e("VoiceChangerRecord", "MediaRecorder error: what=" + i + ", extra=" + i2);
        VoiceChangerRecordActivity activity = this.activity;
        // There the recorder is released and the error shown, but only if recording is still
        // flagged.
        activity.runOnUiThread(new RecordStateRunnable(activity, 1));
    }
}
