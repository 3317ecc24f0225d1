/*
 * One listener serves several buttons of the color picker screen, picked by an action code fixed
 * at construction. Code 0 closes the screen. Code 1 stores the current red, green and blue as the
 * custom color, shows a notice and recreates the activity. Code 2 resets the channels to a fixed
 * color without storing it. Any other code stores and recreates without a notice.
 */
package app.ringtone;

import android.graphics.Color;
import android.view.View;
import android.widget.Toast;

import com.zalledex.ringtone.util.ColorPickerActivity;

public final class ColorPickerClickListener implements View.OnClickListener {
    public final int action;
    public final ColorPickerActivity activity;

    public ColorPickerClickListener(ColorPickerActivity colorPickerActivity, int i) {
        this.action = i;
        this.activity = colorPickerActivity;
    }

    @Override
    public final void onClick(View view) {
        int i = this.action;
        ColorPickerActivity colorPickerActivity = this.activity;
        switch (i) {
            case 0:
                int i2 = ColorPickerActivity.INITIAL_VALUE;
                colorPickerActivity.finish();
                return;
            case 1:
                // Color.rgb packs the three 0 to 255 channels into one opaque int. The color is
                // stored before recreate is called.
                ThemeManager.setCustomColor(colorPickerActivity, Color.rgb(colorPickerActivity.red, colorPickerActivity.green, colorPickerActivity.blue));
                Toast.makeText(colorPickerActivity, "Color saved! Applying theme...", Toast.LENGTH_SHORT).show();
                colorPickerActivity.recreate();
                return;
            case 2:
                // Reset changes only the in-memory channels and redraws; nothing is stored until a
                // save action runs, so leaving now keeps the old color.
                colorPickerActivity.red = 0;
                colorPickerActivity.green = 97;
                colorPickerActivity.blue = 164;
                colorPickerActivity.updateColorViews();
                Toast.makeText(colorPickerActivity, "Reset to default color", Toast.LENGTH_SHORT).show();
                return;
            default:
                ThemeManager.setCustomColor(colorPickerActivity, Color.rgb(colorPickerActivity.red, colorPickerActivity.green, colorPickerActivity.blue));
                colorPickerActivity.recreate();
                return;
        }
    }
}
