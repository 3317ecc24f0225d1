/*
 * A small app callback holder whose kind picks its role: kind 8 is the colour picker's result
 * callback for ColorCustomizationActivity (n = the activity, o = the hex TextInputEditText), which
 * writes the picked colour into the field as "#RRGGBB". Other areas keep their own kinds here with
 * n and o as their two values (the voice player's end-of-playback holder, the HSV square listener).
 */
package androidx.transition;

import android.widget.EditText;

import app.ringtone.IndexCallback;
import app.ringtone.ThemeManager;

public final class i_2 implements IndexCallback {
    public final int kind;
    public final Object n;
    public final Object o;

    public i_2(int kind, Object n, Object o) {
        this.kind = kind;
        this.n = n;
        this.o = o;
    }

    @Override
    public void onValueSelected(int result) {
        if (kind == 8) {
            ((EditText) o).setText(ThemeManager.formatColorHex(result));
        }
    }
}
