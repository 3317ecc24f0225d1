/*
 * What a MarkerView reports to the editor: a drag (start, move, end, in screen x), and a nudge by
 * the arrow keys (in pixels, negative to the left).
 */
package editor;

import com.zalledex.ringtone.MarkerView;

public interface MarkerListener {
    void markerTouchStart(MarkerView marker, float x);

    void markerTouchMove(MarkerView marker, float x);

    void markerTouchEnd(MarkerView marker);

    void markerKeyMove(MarkerView marker, int deltaPixels);
}
