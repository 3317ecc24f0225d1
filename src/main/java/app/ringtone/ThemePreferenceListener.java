/*
 * Applies a new value of the theme list ("theme_list_preference"): 0 follows the system, 1 is light,
 * 2 is dark. The value goes into AppConstants.themeMode, the row summary names it, and the app's
 * night mode switches at once; the preference stores the value when the change is accepted.
 */
package app.ringtone;

import android.preference.ListPreference;
import android.preference.Preference;

import androidx.appcompat.app.AppCompatDelegate;

import com.zalledex.ringtone.R;

public final class ThemePreferenceListener implements Preference.OnPreferenceChangeListener {
    public final SettingsFragment fragment;
    public final ListPreference themePref;

    public ThemePreferenceListener(SettingsFragment fragment, ListPreference themePref) {
        this.fragment = fragment;
        this.themePref = themePref;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object obj) {
        int mode;
        try {
            mode = Integer.parseInt(String.valueOf(obj));
        } catch (NumberFormatException e) {
            mode = 0;
        }
        AppConstants.themeMode = mode;
        switch (mode) {
            case 1:
                themePref.setSummary(fragment.getText(R.string.theme_light));
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                break;
            case 2:
                themePref.setSummary(fragment.getText(R.string.theme_dark));
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                break;
            default:
                themePref.setSummary(fragment.getText(R.string.theme_default));
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
                break;
        }
        return true;
    }
}
