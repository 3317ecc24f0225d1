/*
 * Opens a color picker dialog seeded from a hex text field when clicked. The field's text and the
 * color given at construction go through parseHexColorOrDefault, and that result becomes the
 * dialog's starting color. The dialog also receives a callback object built from the same activity
 * and field.
 */
package app.ringtone;

import android.view.View;

import com.google.android.material.textfield.TextInputEditText;
import com.zalledex.ringtone.util.ColorCustomizationActivity;

public final class ColorApplyClickListener implements View.OnClickListener {
    public final ColorCustomizationActivity activity;
    public final TextInputEditText hexInput;
    public final int colorValue;

    public ColorApplyClickListener(ColorCustomizationActivity colorCustomizationActivity, TextInputEditText textInputEditText, int i) {
        this.activity = colorCustomizationActivity;
        this.hexInput = textInputEditText;
        this.colorValue = i;
    }

    @Override
    public final void onClick(View view) {
        int parseHexColorOrDefault = ColorCustomizationActivity.parseHexColorOrDefault(this.hexInput, this.colorValue);
        ColorCustomizationActivity colorCustomizationActivity = this.activity;
        colorCustomizationActivity.showColorPickerDialog(parseHexColorOrDefault, new ColorPickedCallback(8, colorCustomizationActivity, this.hexInput));
    }
}
