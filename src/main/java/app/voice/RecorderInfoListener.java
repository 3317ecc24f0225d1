/*
 * Reacts when MediaRecorder reports it has stopped at its configured limit, passing this to the
 * recording screen as RecordStateRunnable action 0.
 */
package app.voice;

import android.media.MediaRecorder;
import android.util.Log;

import com.zalledex.ringtone.voicechanger.VoiceChangerRecordActivity;

/**
 * Reports to the recording screen when the recorder stops at its duration or size limit.
 */
public final class RecorderInfoListener implements MediaRecorder.OnInfoListener {
    public final VoiceChangerRecordActivity activity;

    public RecorderInfoListener(VoiceChangerRecordActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onInfo(MediaRecorder mediaRecorder, int i, int i2) {
        // 800 and 801 are MediaRecorder's max-duration-reached and max-filesize-reached codes; all
        // other info is ignored.
        if (i != 800 && i != 801) {
            return;
        }
        Log.i("VoiceChangerRecord", "MediaRecorder info: " + i + ", extra=" + i2);
        VoiceChangerRecordActivity activity = this.activity;
        activity.runOnUiThread(new RecordStateRunnable(activity, 0));
    }
}
