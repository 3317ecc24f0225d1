/*
 * Reports whether text is already precomputed, accepting both the platform PrecomputedText and
 * PrecomputedTextWrapper; a null sequence yields false.
 */
package app.emojicompat;

import android.text.PrecomputedText;

import text.PrecomputedTextWrapper;
import transform.SettingsTransformV3;

public final class PrecomputedTextChecker extends SettingsTransformV3 {
    @Override
    public final boolean isPrecomputedText(CharSequence charSequence) {
        return charSequence instanceof PrecomputedText || charSequence instanceof PrecomputedTextWrapper;
    }
}
