/*
 * Stops the service's recording whenever the reported call state is anything other than 0, which
 * is TelephonyManager.CALL_STATE_IDLE.
 */
package app.recording;

import android.media.AudioRecord;
import android.telephony.PhoneStateListener;

import com.zalledex.ringtone.myrecorder.RecorderService;

public final class CallStateListener extends PhoneStateListener {
    private final RecorderService service;

    public CallStateListener(RecorderService service) {
        this.service = service;
    }

    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        // Ringing and off-hook states both end the recording.
        if (state != 0) {
            AudioRecord audioRecord = RecorderService.audioRecord;
            this.service.stopRecording();
        }
    }
}
