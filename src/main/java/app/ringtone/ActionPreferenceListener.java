/*
 * Takes a new value of the sort-order list ("action_list_preference") into
 * AppConstants.defaultSortKey; the preference itself stores the value when the change is accepted.
 */
package app.ringtone;

import android.preference.Preference;

public final class ActionPreferenceListener implements Preference.OnPreferenceChangeListener {

    public ActionPreferenceListener() {
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object obj) {
        AppConstants.defaultSortKey = String.valueOf(obj);
        return true;
    }
}
