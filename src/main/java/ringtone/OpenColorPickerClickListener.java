/*
 * The colour picker button of ColorCustomizationActivity: opens the HSV picker dialog at the
 * colour given; the picked colour is written into the hex field as #RRGGBB.
 */
package ringtone;

import android.view.View;

import com.zalledex.ringtone.util.ColorCustomizationActivity;

import app.ringtone.ColorPickedCallback;

public final class OpenColorPickerClickListener implements View.OnClickListener {
    public final ColorCustomizationActivity activity;
    public final int color;

    public OpenColorPickerClickListener(ColorCustomizationActivity activity, int color) {
        this.activity = activity;
        this.color = color;
    }

    @Override
    public void onClick(View v) {
        int start = ColorCustomizationActivity.parseHexColorOrDefault(activity.inputPrimary, color);
        activity.showColorPickerDialog(start, new ColorPickedCallback(8, activity, activity.inputPrimary));
    }
}
