/*
 * Sends one R, G or B slider of ColorPickerActivity into that activity's matching color field,
 * then has the activity refresh its color views after each move the user makes.
 */
package app.ringtone;

import android.widget.SeekBar;

import com.zalledex.ringtone.util.ColorPickerActivity;

/** SeekBar listener for ColorPickerActivity R/G/B sliders. channel: 0=R, 1=G, 2=B. */
public final class ColorPickerSeekListener implements SeekBar.OnSeekBarChangeListener {

    public final int channel;
    public final ColorPickerActivity activity;

    public ColorPickerSeekListener(ColorPickerActivity activity, int channel) {
        this.activity = activity;
        this.channel = channel;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress changes made by code rather than by the user's drag are ignored, so
        // programmatic slider updates never write back into the color fields.
        if (!fromUser) return;
        switch (channel) {
            case 0: activity.red = progress; break;
            case 1: activity.green = progress; break;
            // Any channel value other than 0 or 1 writes to blue.
            default: activity.blue = progress; break;
        }
        activity.updateColorViews();
    }

    @Override public void onStartTrackingTouch(SeekBar sb) {}
    @Override public void onStopTrackingTouch(SeekBar sb) {}
}
