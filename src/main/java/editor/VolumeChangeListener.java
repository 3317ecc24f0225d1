/*
 * Shows the volume slider's offset from the default while it moves.
 */
package editor;

import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.android.material.slider.Slider;

public final class VolumeChangeListener implements Slider.OnChangeListener {
    public final FadeController controller;
    public final TextView valueText;

    public VolumeChangeListener(FadeController controller, TextView valueText) {
        this.controller = controller;
        this.valueText = valueText;
    }

    @Override
    public void onValueChange(@NonNull Slider slider, float value, boolean fromUser) {
        // This runs on every value change, user drags and programmatic sets alike, since fromUser
        // is not checked. FadeController.volumeText turns the raw slider value into the offset
        // text.
        valueText.setText(FadeController.volumeText(value));
    }
}
