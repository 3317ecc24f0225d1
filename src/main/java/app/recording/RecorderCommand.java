/*
 * Runnable that refreshes one recorder view. Action 0 updates the timer and any other value
 * updates the VU meter.
 */
package app.recording;

import com.zalledex.ringtone.myrecorder.SoundRecorder;

public final class RecorderCommand implements Runnable {
    private final int action;
    private final SoundRecorder recorder;

    public RecorderCommand(SoundRecorder recorder, int action) {
        this.action = action;
        this.recorder = recorder;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 0:
                this.recorder.updateTimerView();
                break;
            // Every non-zero action, not only 1, falls through to the meter update.
            default:
                this.recorder.updateVuMeterView();
                break;
        }
    }
}
