/*
 * Keeps a view's content clear of side system bars and cutouts by setting its left and right
 * padding to a base value plus the larger of the two insets on that side.
 */
package app.ringtone;

import android.view.View;

import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

/**
 * Simpler listener: adds system-bar and display-cutout insets to a base
 * left/right padding; the view's top and bottom padding stay as they are.
 */
public final class HorizontalInsetsListener implements OnApplyWindowInsetsListener {

    public final int left, right;

    public HorizontalInsetsListener(int left, int right) {
        this.left = left;
        this.right = right;
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
        Insets sys = insets.getInsets(519);
        Insets cutout = insets.getInsets(128);
        int sysLeft = Math.max(sys.left, cutout.left);
        int sysRight = Math.max(sys.right, cutout.right);
        // Top and bottom are read back from the view so their current values are kept. Left and
        // right restart from the stored base on each call, so they never accumulate.
        v.setPadding(left + sysLeft,
                v.getPaddingTop(),
                right + sysRight,
                v.getPaddingBottom());
        return insets;
    }
}
