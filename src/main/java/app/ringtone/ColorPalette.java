/*
 * Named color palettes, each pairing a string key with a theme overlay style resource; fromKey
 * turns a stored key back into a palette.
 */
package app.ringtone;

import com.zalledex.ringtone.R;

public enum ColorPalette {
    OCEAN("ocean", R.style.ThemeOverlay_RingtoneMaker_Palette_Ocean),
    FOREST("forest", R.style.ThemeOverlay_RingtoneMaker_Palette_Forest),
    SUNSET("sunset", R.style.ThemeOverlay_RingtoneMaker_Palette_Sunset),
    VIOLET("violet", R.style.ThemeOverlay_RingtoneMaker_Palette_Violet),
    INDIGO("indigo", R.style.ThemeOverlay_RingtoneMaker_Palette_Indigo),
    CRIMSON("crimson", R.style.ThemeOverlay_RingtoneMaker_Palette_Crimson),
    TEAL("teal", R.style.ThemeOverlay_RingtoneMaker_Palette_Teal);

    public final String key;
    public final int themeResId;

    ColorPalette(String key, int themeResId) {
        this.key = key;
        this.themeResId = themeResId;
    }

    /**
     * Tries an exact key match first, then maps the three classic_ keys to INDIGO, CRIMSON and
     * TEAL. Any other input, null included, gives OCEAN, so the result is never null. Examples:
     * "forest" gives FOREST, "classic_teal" gives TEAL, "blue" gives OCEAN.
     */
    public static ColorPalette fromKey(String key) {
        for (ColorPalette p : values()) {
            if (p.key.equals(key)) {
                return p;
            }
        }
        // Map the classic_* keys onto current palettes
        if ("classic_indigo".equals(key)) {
            return INDIGO;
        }
        if ("classic_crimson".equals(key)) {
            return CRIMSON;
        }
        if ("classic_teal".equals(key)) {
            return TEAL;
        }
        return OCEAN;
    }
}
