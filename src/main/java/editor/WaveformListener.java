/*
 * What a WaveformView reports to the editor: a drag or tap (start, move, end, in view x) and each
 * redraw, which lets the editor keep scrolling or following the playhead. Flings go through
 * app.ads.WaveformGestureListener.
 */
package editor;

public interface WaveformListener {
    void waveformTouchStart(float x);

    void waveformTouchMove(float x);

    void waveformTouchEnd();

    void waveformDraw();
}
