/*
 * Turns gaining focus into a click on the same view; losing focus does nothing.
 */
package app.ringtone;

import android.view.View;

import com.zalledex.ringtone.util.ColorCustomizationActivity;

public final class FocusClickListener implements View.OnFocusChangeListener {
    @Override
    public final void onFocusChange(View v, boolean hasFocus) {
        int i = ColorCustomizationActivity.INITIAL_VALUE;
        if (hasFocus) {
            v.performClick();
        }
    }
}
