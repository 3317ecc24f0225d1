/*
 * State and helpers of the fade dialog: fade in and out are picked from R.array.fadeValues (the
 * index is the fade length in seconds), the volume slider runs from 0 to twice the default and is
 * labelled by its offset from the default, e.g. "+3".
 */
package editor;

import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.android.material.slider.LabelFormatter;
import com.zalledex.ringtone.RingdroidEditActivity;

import java.util.Locale;

import app.ringtone.AppConstants;
import app.settings.SettingsTransformV3;

public final class FadeController implements LabelFormatter {
    public final RingdroidEditActivity activity;
    public final SettingsTransformV3 settings;

    public FadeController(RingdroidEditActivity activity, SettingsTransformV3 settings) {
        this.activity = activity;
        this.settings = settings;
    }

    /** Keeps a stored index inside an array of the given length. */
    public static int clampIndex(int index, int length) {
        if (index < 0 || length == 0) {
            return 0;
        }
        return Math.min(index, length - 1);
    }

    public void setValueText(TextView textView, String label, String value) {
        textView.setText(label + ": " + value);
    }

    /** "+3" for a volume three steps above the default. */
    public static String volumeText(float value) {
        return String.format(Locale.getDefault(), "%+d", (int) value - AppConstants.cutVolumeLevel);
    }

    @NonNull
    @Override
    public String getFormattedValue(float value) {
        return volumeText(value);
    }
}
