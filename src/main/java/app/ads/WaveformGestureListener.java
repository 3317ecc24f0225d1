/*
 * Turns a fling on the waveform into a scroll velocity in the editor. It casts the host to
 * RingdroidEditActivity, unlocks scrolling, sets the target offset to the current offset and
 * stores the negated horizontal velocity before refreshing the display.
 */
package app.ads;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.zalledex.ringtone.RingdroidEditActivity;
import com.zalledex.ringtone.WaveformView;

public final class WaveformGestureListener extends GestureDetector.SimpleOnGestureListener {
    public final WaveformView waveform;

    public WaveformGestureListener(WaveformView waveformView) {
        this.waveform = waveformView;
    }

    @Override // android.view.GestureDetector.SimpleOnGestureListener, android.view.GestureDetector.OnGestureListener
    public final boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent2, float f3, float f4) {
        WaveformView waveformView = this.waveform;
        RingdroidEditActivity ringdroidEditActivity = (RingdroidEditActivity) waveformView.host;
        ringdroidEditActivity.scrollLocked = false;
        ringdroidEditActivity.targetOffset = ringdroidEditActivity.offsetX;
        // Only the horizontal velocity is used. Negating it turns a leftward fling, which has a
        // negative f3, into a positive velocity, and the int cast drops the fraction.
        ringdroidEditActivity.scrollVelocity = (int) (-f3);
        ringdroidEditActivity.updateDisplay();
        return true;
    }
}
