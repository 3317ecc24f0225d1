/*
 * The picker dialog's hue bar: a new hue goes into hsv[0] and into the saturation/value square,
 * and the preview is updated.
 */
package picker;

import com.zalledex.ringtone.util.colorpicker.HsvColorSquareView;
import com.zalledex.ringtone.util.colorpicker.HueSliderView;

public final class HueChangeListener implements HueSliderView.OnHueChangeListener {
    public final float[] hsv;
    public final HsvColorSquareView square;
    public final Runnable updater;
    public final int kind;

    public HueChangeListener(float[] hsv, HsvColorSquareView square, Runnable updater, int kind) {
        this.hsv = hsv;
        this.square = square;
        this.updater = updater;
        this.kind = kind;
    }

    @Override
    public void onHueChanged(float hue) {
        hsv[0] = hue;
        square.setHue(hue);
        updater.run();
    }
}
