/*
 * Buttons of ColorCustomizationActivity, chosen by action. 0: the toolbar's back arrow. 1: Apply,
 * the colour in the hex field becomes the custom seed colour and the screen returns
 * color_customization_action "saved". 2: Reset, the saved seed is dropped, the default palette is
 * chosen again and the screen returns "reset". The theme selector recreates itself on either answer.
 */
package ringtone;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;

import com.zalledex.ringtone.util.ColorCustomizationActivity;

import app.ringtone.ThemeManager;

public final class ButtonClickListener implements View.OnClickListener {
    public final ColorCustomizationActivity activity;
    public final int action;

    public ButtonClickListener(ColorCustomizationActivity activity, int action) {
        this.activity = activity;
        this.action = action;
    }

    @Override
    public void onClick(View v) {
        switch (action) {
            case 0:
                activity.getOnBackPressedDispatcher().onBackPressed();
                return;
            case 1: {
                int color = ColorCustomizationActivity.parseHexColorOrDefault(activity.inputPrimary,
                        ThemeManager.getCustomColor(activity));
                ThemeManager.setCustomColor(activity, color);
                finishWith("saved");
                return;
            }
            default:
                PreferenceManager.getDefaultSharedPreferences(activity).edit()
                        .remove("custom_color_rgb")
                        .putString("color_palette_preference", ThemeManager.getDefaultPaletteValue())
                        .apply();
                finishWith("reset");
                return;
        }
    }

    private void finishWith(String customizationAction) {
        activity.setResult(Activity.RESULT_OK, new Intent().putExtra("color_customization_action", customizationAction));
        activity.finish();
    }
}
