/*
 * A small app callback holder whose kind picks its role: kind 8 is the colour picker's result
 * callback for ColorCustomizationActivity (first = the activity, second = the hex
 * TextInputEditText), which writes the picked colour into the field as "#RRGGBB". Other areas keep
 * their own kinds here with first and second as their two values (the voice player's
 * end-of-playback holder, the HSV square listener).
 */
package app.ringtone;

import android.widget.EditText;

public final class ColorPickedCallback implements IndexCallback {
    public final int kind;
    public final Object first;
    public final Object second;

    public ColorPickedCallback(int kind, Object first, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public void onValueSelected(int result) {
        if (kind == 8) {
            ((EditText) second).setText(ThemeManager.formatColorHex(result));
        }
    }
}
