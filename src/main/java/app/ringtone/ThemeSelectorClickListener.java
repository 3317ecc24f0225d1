/*
 * Maps a numeric button id from ThemeSelectorActivity to an action. Id 0 goes back, id 1 opens
 * ColorCustomizationActivity for a result, and ids 2 to 8 select a named palette through the
 * activity's applyPalette.
 */
package app.ringtone;

import android.content.Intent;
import android.view.View;

import com.zalledex.ringtone.util.ColorCustomizationActivity;
import com.zalledex.ringtone.util.ThemeSelectorActivity;

/** Click listeners for ThemeSelectorActivity — back button, color customization and preset palette buttons. */
public final class ThemeSelectorClickListener implements View.OnClickListener {

    public final ThemeSelectorActivity activity;
    public final int buttonId;

    public ThemeSelectorClickListener(ThemeSelectorActivity activity, int buttonId) {
        this.activity = activity;
        this.buttonId = buttonId;
    }

    @Override public void onClick(View v) {
        ThemeSelectorActivity a = activity;
        switch (buttonId) {
            case 0:
                // Goes through the back-pressed dispatcher so any registered back callbacks run,
                // instead of finishing the activity directly.
                a.getOnBackPressedDispatcher().onBackPressed();
                break;
            case 2:
                a.applyPalette("dynamic");
                break;
            case 3:
                a.applyPalette("ocean");
                break;
            case 4:
                a.applyPalette("forest");
                break;
            case 5:
                a.applyPalette("sunset");
                break;
            case 6:
                a.applyPalette("violet");
                break;
            case 7:
                a.applyPalette("indigo");
                break;
            case 8:
                a.applyPalette("crimson");
                break;
            // The default branch catches id 9 and any other unlisted id, all of which give "teal".
            // The case 1 written after it is still matched by its value.
            default:
                a.applyPalette("teal");
                break;
            case 1:
                // Request code 1001 identifies this launch when the result comes back to the
                // activity.
                a.startActivityForResult(new Intent(a, ColorCustomizationActivity.class),
                        1001);
                break;
        }
    }
}
