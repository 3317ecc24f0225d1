/*
 * Thin wrappers that return one rounded display corner from window insets: b asks for position 0
 * and e asks for position 1.
 */
package com.google.android.material.bottomsheet;

import android.view.RoundedCorner;
import android.view.WindowInsets;

public abstract class a_2 {
    public static RoundedCorner b(WindowInsets windowInsets) {
        return windowInsets.getRoundedCorner(0);
    }

    public static RoundedCorner e(WindowInsets windowInsets) {
        return windowInsets.getRoundedCorner(1);
    }
}
