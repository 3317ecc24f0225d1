/*
 * Shows the colour the picker dialog's hsv array holds: as the preview's background and as
 * #RRGGBB in the hex text.
 */
package picker;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import app.ringtone.ThemeManager;

public final class ColorPreviewUpdater implements Runnable {
    public final Activity activity;
    public final float[] hsv;
    public final View preview;
    public final TextView hexText;
    public final int kind;

    public ColorPreviewUpdater(Activity activity, float[] hsv, View preview, TextView hexText, int kind) {
        this.activity = activity;
        this.hsv = hsv;
        this.preview = preview;
        this.hexText = hexText;
        this.kind = kind;
    }

    @Override
    public void run() {
        int color = Color.HSVToColor(hsv);
        preview.setBackgroundColor(color);
        hexText.setText(ThemeManager.formatColorHex(color));
    }
}
