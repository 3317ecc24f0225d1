/*
 * Chooses and applies an app color theme for an activity, using a palette name kept in shared
 * preferences and a seed color stored for custom themes. applyTheme2 reads the name and saves a
 * default on first run. In dark mode it swaps a custom or dynamic choice for ocean. It then routes
 * to system dynamic colors, to a scheme derived from the seed color, or to a fixed style resource
 * through applyPaletteStyle. Every failing path ends on the ocean style. supportsDynamicColor2
 * gates both dynamic routes and also decides which default name is stored.
 */
package app.ringtone;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.Window;

import androidx.annotation.NonNull;

import com.google.android.material.color.DynamicColors;
import com.google.android.material.color.DynamicColorsOptions;

import java.util.Locale;

import android.preference.PreferenceManager;

/**
 * Palette-based theme management.
 *
 * <b>Stored-value schemes</b> (SharedPreferences "color_palette_preference"):
 * <ul>
 *   <li>"dynamic"               — Material You dynamic colors (Android 12+).</li>
 *   <li>"ocean" / "forest" / "sunset" / "violet" /
 *       "indigo" / "crimson" / "teal" — fixed tone-based palettes.</li>
 *   <li>"custom"                — user-picked seed color (non-Dark mode only;
 *       stored in "custom_color_rgb").</li>
 * </ul>
 *
 * <p>Dark mode does NOT support custom or dynamic colors — falls back to "ocean".</p>
 */
public abstract class ThemeManager {

    /**
     * Log tag shared by every method, so filtering logcat on it shows one theme decision from
     * start to end.
     */
    private static final String TAG = "ThemeManager";

    /**
     * Apply the user-selected color palette to the activity.
     *
     * <p>Errors are logged under the "ThemeManager" tag.</p>
     *
     * @param activity Activity (must not be null).
     */
    public static void applyTheme2(@NonNull Activity activity) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);

        // A null value means the key was never written, and the code treats that as first launch.
        String storedValue = prefs.getString("color_palette_preference", null);
        Log.d(TAG, "getCurrentColorPalette: storedValue from SharedPreferences = " + storedValue);

        // On first launch the default is stored, "dynamic" where supported and otherwise "ocean",
        // so later launches read a real value. apply() updates memory at once and writes to disk
        // in the background.
        if (storedValue == null) {
            String defaultValue = getDefaultPaletteValue();
            Log.i(TAG, "getCurrentColorPalette: First launch detected, setting default value to: " + defaultValue);
            Log.d(TAG, "getCurrentColorPalette: supportsDynamicColor() = " + supportsDynamicColor2());
            prefs.edit().putString("color_palette_preference", defaultValue).apply();
            Log.i(TAG, "getCurrentColorPalette: Default value saved to SharedPreferences");
            storedValue = defaultValue;
        }
        String palette = storedValue;
        Log.d(TAG, "getCurrentColorPalette: result before dark mode check = " + palette);

        // The dark-mode swap changes only this local value, not the stored preference, so the
        // user's choice returns in light mode. Example: a stored "custom" with night mode on gives
        // "ocean" here.
        if (isDarkMode(activity)) {
            if ("custom".equals(palette) || "dynamic".equals(palette)) {
                Log.w(TAG, "Dark mode detected with unsupported palette: " + palette + ", falling back to Ocean");
                palette = "ocean";
            }
        }

        Log.i(TAG, "getCurrentColorPalette: FINAL result = " + palette);

        boolean isDarkMode = isDarkMode(activity);

        Log.i(TAG, "========== applyTheme() START ==========");
        Log.i(TAG, "Activity: " + activity.getClass().getSimpleName() +
                ", Selection: " + palette +
                ", IsDarkMode: " + isDarkMode);

        // Any exception from the branches below is logged and swallowed, and the activity keeps
        // whatever theme it had at that point.
        try {
            boolean isCustom = "custom".equals(palette);

            if (isCustom) {
                Log.d(TAG, "Custom color palette selected");

                if (isDarkMode) {
                    Log.w(TAG, "Custom colors not supported in Dark mode, switching to Ocean preset");
                    Log.d(TAG, "selectPalette: ocean");
                    PreferenceManager.getDefaultSharedPreferences(activity).edit()
                            .putString("color_palette_preference", "ocean").apply();
                    applyPaletteStyle(activity, ColorPalette.OCEAN);
                    Log.i(TAG, "========== applyTheme() END (Dark mode, switched to Ocean) ==========");
                    return;
                }

                // Seed-based colors go through the same DynamicColors machinery, so they need the
                // same support check as the dynamic palette.
                boolean supported = supportsDynamicColor2();
                Log.d(TAG, "supportsCustomColor() = " + supported);

                if (supported) {
                    int customColor = getCustomColor(activity);
                    Log.d(TAG, "Custom seed color: #" + String.format("%08X", customColor));

                    // A false return, including one caused by an exception inside applyCustomSeed,
                    // falls through to the ocean style below.
                    if (applyCustomSeed(activity, customColor)) {
                        Log.i(TAG, "Custom seed applied successfully");
                        Log.i(TAG, "========== applyTheme() END ==========");
                        return;
                    } else {
                        Log.w(TAG, "Failed to apply custom seed, falling back to Ocean");
                    }
                } else {
                    Log.w(TAG, "Custom colors not supported on this API level");
                    // Without dynamic color support the saved seed is removed and the stored
                    // palette is reset to the default. That default is "ocean" here because
                    // support was just found false, so the custom choice is not retried on every
                    // launch.
                    PreferenceManager.getDefaultSharedPreferences(activity).edit().remove("custom_color_rgb").apply();
                    SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(activity);
                    String defaultPalette = getDefaultPaletteValue();
                    defaultPrefs.edit().putString("color_palette_preference", defaultPalette).apply();
                }

                // Reached after a failed seed and on unsupported devices; both cases end on the
                // ocean style.
                applyPaletteStyle(activity, ColorPalette.OCEAN);
                Log.i(TAG, "========== applyTheme() END (fallback to Ocean) ==========");
                return;

            } else if ("dynamic".equals(palette)) {
                Log.d(TAG, "Dynamic color palette selected");

                // applyDynamicColors returns false when support is missing or the library call
                // throws, and only then is ocean applied.
                if (!applyDynamicColors(activity)) {
                    Log.w(TAG, "Dynamic colors not available, falling back to Ocean");
                    applyPaletteStyle(activity, ColorPalette.OCEAN);
                }
                Log.i(TAG, "========== applyTheme() END ==========");
                return;
            } else {
                // Every other name, including the fixed presets, is resolved through
                // ColorPalette.fromKey and applied as a style resource.
                ColorPalette preset = ColorPalette.fromKey(palette);
                Log.d(TAG, "Preset palette selected: " + preset.key);
                applyPaletteStyle(activity, preset);
                Log.i(TAG, "========== applyTheme() END ==========");
                return;
            }

        } catch (Exception e) {
            Log.e(TAG, "applyTheme: EXCEPTION - " + e.getMessage(), e);
            Log.i(TAG, "========== applyTheme() END (EXCEPTION) ==========");
        }
    }

    /**
     * Apply Material You dynamic colors (Android 12+).
     *
     * <p>Called by {@link #applyTheme2(Activity)} when "dynamic" is selected.</p>
     *
     * @return true if dynamic colors were applied, false if not available.
     */
    public static boolean applyDynamicColors(@NonNull Activity activity) {
        // Checked first, so the library is never called on a device that reports no dynamic color
        // support.
        if (!supportsDynamicColor2()) {
            Log.w(TAG, "applyDynamicColors: Dynamic colors not supported (API level " +
                    Build.VERSION.SDK_INT + ")");
            return false;
        }

        try {
            Log.i(TAG, "applyDynamicColors: Calling DynamicColors.applyToActivityIfAvailable() for " +
                    activity.getClass().getSimpleName());
            // Default options take the scheme from the system's dynamic colors. True here means
            // only that the call returned without throwing.
            DynamicColors.applyToActivityIfAvailable(
                    activity,
                    new DynamicColorsOptions.Builder().build()
            );
            Log.i(TAG, "applyDynamicColors: DynamicColors applied successfully");
            return true;
        } catch (Exception e) {
            Log.e(TAG, "applyDynamicColors: Exception during DynamicColors application", e);
            return false;
        }
    }

    /** Applies the palette's style to the activity theme and, if present, to the decor view's theme. */
    public static void applyPaletteStyle(@NonNull Activity activity, @NonNull ColorPalette palette) {
        // Zero is not a valid style resource id, so such a palette leaves both themes untouched.
        if (palette.themeResId == 0) return;

        Resources.Theme activityTheme = activity.getTheme();
        if (activityTheme != null) {
            // force=true lets the palette's attributes override values already set in the theme.
            activityTheme.applyStyle(palette.themeResId, true);
        }

        Window window = activity.getWindow();
        if (window == null) return;

        // peekDecorView returns null, without creating the decor, if it does not exist yet; in
        // that case only the activity theme is changed.
        View decorView = window.peekDecorView();
        if (decorView == null) return;

        Context decorContext = decorView.getContext();
        if (decorContext == null) return;

        // The decor view's context can carry its own theme object, so the same style is applied
        // there to match the activity theme.
        Resources.Theme decorTheme = decorContext.getTheme();
        if (decorTheme != null) {
            decorTheme.applyStyle(palette.themeResId, true);
        }
    }

    @NonNull
    public static String getDefaultPaletteValue() {
        // The result is always one of two names: "dynamic" when supported, otherwise "ocean".
        boolean supportsDynamic = supportsDynamicColor2();
        String result = supportsDynamic ? "dynamic" : "ocean";
        Log.d(TAG, "getDefaultPaletteValue: supportsDynamicColor() = " + supportsDynamic +
                ", returning: " + result);
        return result;
    }

    public static boolean isDarkMode(@NonNull Activity activity) {
        // uiMode packs several flags, and the mask keeps only the night bits. UI_MODE_NIGHT_YES
        // gives true; NIGHT_NO and NIGHT_UNDEFINED both give false.
        int currentNightMode = activity.getResources().getConfiguration().uiMode
                & Configuration.UI_MODE_NIGHT_MASK;
        return currentNightMode == Configuration.UI_MODE_NIGHT_YES;
    }

    /**
     * Set the custom seed color and mark "custom" as the active palette.
     */
    public static void setCustomColor(@NonNull Context context, int color) {
        Log.d(TAG, "setCustomColor: #" + String.format("%08X", color));
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Both keys go through one editor, so the seed and the "custom" selection are written
        // together. The theme itself changes only on the next applyTheme2 call.
        prefs.edit()
                .putInt("custom_color_rgb", color)
                .putString("color_palette_preference", "custom")
                .apply();
    }

    /**
     * Returns the saved custom seed color.
     */
    public static int getCustomColor(@NonNull Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // When no seed was ever saved a fixed built-in color is returned, so the custom path
        // always has a seed to use.
        int color = prefs.getInt("custom_color_rgb", 0xFF0061A4);
        Log.d(TAG, "getCustomColor: #" + String.format("%08X", color));
        return color;
    }

    /**
     * Apply custom (non-Dark) seed-color theming.
     *
     * <p>Uses {@code DynamicColors.applyToActivityIfAvailable()} with
     * {@code setContentBasedSource()} to derive the palette from the seed color.</p>
     *
     * <p>Only supported when {@link #supportsDynamicColor2()} returns true
     * and the activity is not in Dark mode.</p>
     *
     * @return true if the seed was applied, false otherwise.
     */
    public static boolean applyCustomSeed(@NonNull Activity activity, int seedColor) {
        // Same support gate as applyDynamicColors, repeated here because callers may invoke this
        // method directly.
        if (!supportsDynamicColor2()) {
            Log.w(TAG, "applyCustomSeed: Custom colors not supported (API level " +
                    Build.VERSION.SDK_INT + ")");
            return false;
        }

        boolean darkMode = isDarkMode(activity);
        Log.i(TAG, "applyCustomSeed: Activity=" + activity.getClass().getSimpleName() +
                ", SeedColor=#" + String.format("%08X", seedColor) +
                ", DarkMode=" + darkMode);

        // Dark mode is rejected here too, independent of the dark-mode checks in applyTheme2.
        if (darkMode) {
            Log.w(TAG, "applyCustomSeed: Custom colors not supported in Dark mode, falling back to Ocean preset");
            return false;
        }

        try {
            Log.d(TAG, "applyCustomSeed: Applying custom seed in Light mode");
            // setContentBasedSource makes the scheme derive from seedColor instead of the system
            // source. True is returned whenever this call completes without throwing.
            DynamicColors.applyToActivityIfAvailable(
                    activity,
                    new DynamicColorsOptions.Builder()
                            .setContentBasedSource(seedColor)
                            .build()
            );

            Log.i(TAG, "applyCustomSeed: Successfully applied");
            return true;

        } catch (Exception e) {
            Log.e(TAG, "applyCustomSeed: Exception - " + e.getClass().getSimpleName() +
                    ": " + e.getMessage(), e);
            return false;
        }
    }

    /**
     * Does the device support Material You dynamic colors?
     *
     * <p>Requires Android 12 (API 31)+ and {@code DynamicColors.isDynamicColorAvailable()}.</p>
     */
    public static boolean supportsDynamicColor2() {
        // Both conditions must hold: API 31 or higher, and the library's own availability check,
        // which can still be false on some API 31+ devices.
        boolean supports = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S &&
                DynamicColors.isDynamicColorAvailable();
        Log.d(TAG, "supportsDynamicColor: SDK_INT=" + Build.VERSION.SDK_INT +
                ", isDynamicColorAvailable=" + DynamicColors.isDynamicColorAvailable() +
                ", result=" + supports);
        return supports;
    }

    /**
     * Format a color int as a hex string (for debugging/UI display).
     */
    @NonNull
    public static String formatColorHex(int color) {
        // Drops the alpha byte and pads to six hex digits, with Locale.US keeping the digits
        // ASCII. Example: 0x80123456 gives "#123456", and 0xFF0000FF gives "#0000FF".
        return String.format(Locale.US, "#%06X", color & 0xFFFFFF);
    }

}
