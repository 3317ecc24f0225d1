/*
 * Pads a view so its content clears system bars, display cutouts and, in one mode, the on-screen
 * keyboard. For each side in use, the larger of the system-bar and cutout insets is added to a
 * stored base padding; sides not in use get only their base value. Insets are passed on unchanged.
 */
package app.ringtone;

import android.view.View;

import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

/**
 * Adds the larger of the system-bar and display-cutout insets to a base
 * padding, on the sides chosen by the mode.
 *
 * mode = 0 → left, top, right
 * mode = 1 → left, right, bottom
 * mode = 2 → all four sides
 * mode = 3 → left, right, bottom (bottom also covers the IME)
 * other    → left, right, bottom
 */
public final class InsetsPaddingListener implements OnApplyWindowInsetsListener {

    /**
     * Selects the sides as the class comment lists; any value other than 0, 2 or 3 behaves exactly
     * like mode 1.
     */
    public final int mode;
    /**
     * Base padding in pixels. Every call starts from these values, so repeated inset dispatches
     * replace the padding rather than stacking on top of it.
     */
    public final int left, top, right, bottom;

    public InsetsPaddingListener(int left, int top, int right, int bottom, int mode) {
        this.mode = mode;
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
        int basePaddingLeft = left;
        int basePaddingTop = top;
        int basePaddingRight = right;
        int basePaddingBottom = bottom;

        switch (mode) {
            case 0: // left, top, right
                {
                    Insets sys = insets.getInsets(519);  // Type.systemBars
                    Insets cutout = insets.getInsets(128);  // Type.displayCutout
                    // The larger inset is used, not the sum, because bars and cutout cover the
                    // same edge. Example: base left 16, system-bar left 0 and cutout left 80 give
                    // a left padding of 96.
                    int sysLeft = Math.max(sys.left, cutout.left);
                    int sysTop = Math.max(sys.top, cutout.top);
                    int sysRight = Math.max(sys.right, cutout.right);
                    v.setPadding(basePaddingLeft + sysLeft,
                            basePaddingTop + sysTop,
                            basePaddingRight + sysRight,
                            basePaddingBottom);
                    break;
                }
            case 1: // left, right, bottom
                {
                    Insets sys = insets.getInsets(519);
                    Insets cutout = insets.getInsets(128);
                    int sysLeft = Math.max(sys.left, cutout.left);
                    int sysRight = Math.max(sys.right, cutout.right);
                    // The same larger-of-two rule applies at the bottom, while top stays at its
                    // base value.
                    int sysBottom = Math.max(sys.bottom, cutout.bottom);
                    v.setPadding(basePaddingLeft + sysLeft,
                            basePaddingTop,
                            basePaddingRight + sysRight,
                            basePaddingBottom + sysBottom);
                    break;
                }
            case 2: // all four sides
                {
                    Insets sys = insets.getInsets(519);
                    Insets cutout = insets.getInsets(128);
                    int sysLeft = Math.max(sys.left, cutout.left);
                    int sysTop = Math.max(sys.top, cutout.top);
                    int sysRight = Math.max(sys.right, cutout.right);
                    // All four edges get the larger of the two insets added to their base.
                    int sysBottom = Math.max(sys.bottom, cutout.bottom);
                    v.setPadding(basePaddingLeft + sysLeft,
                            basePaddingTop + sysTop,
                            basePaddingRight + sysRight,
                            basePaddingBottom + sysBottom);
                    break;
                }
            case 3: // left, right, bottom including the IME
                {
                    // The IME bottom inset is zero while the keyboard is hidden.
                    Insets IME = insets.getInsets(8);          // Type.ime
                    Insets sys = insets.getInsets(519);        // Type.systemBars
                    Insets cutout = insets.getInsets(128);
                    int sysLeft = Math.max(sys.left, cutout.left);
                    int sysRight = Math.max(sys.right, cutout.right);
                    int sysBottom = Math.max(sys.bottom, cutout.bottom);
                    // Keyboard and navigation area overlap at the bottom, so the larger is used,
                    // not the sum. Example: IME bottom 900 and bar bottom 48 give 900; with the
                    // keyboard closed IME bottom is 0, so 48 is used.
                    int bottomPad = Math.max(IME.bottom, sysBottom);
                    v.setPadding(basePaddingLeft + sysLeft,
                            basePaddingTop,
                            basePaddingRight + sysRight,
                            basePaddingBottom + bottomPad);
                    break;
                }
            default:
                {
                    // Gives the same padding as mode 1.
                    Insets sys = insets.getInsets(519);
                    Insets cutout = insets.getInsets(128);
                    int sysLeft = Math.max(sys.left, cutout.left);
                    int sysRight = Math.max(sys.right, cutout.right);
                    int sysBottom = Math.max(sys.bottom, cutout.bottom);
                    v.setPadding(basePaddingLeft + sysLeft,
                            basePaddingTop,
                            basePaddingRight + sysRight,
                            basePaddingBottom + sysBottom);
                    break;
                }
        }
        // Returning the insets unconsumed lets child views and the rest of the hierarchy receive
        // them as well.
        return insets;
    }
}
