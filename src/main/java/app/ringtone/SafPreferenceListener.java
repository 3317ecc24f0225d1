/*
 * Keeps the SAF switch and the four saved folder choices in step. The switch's new on/off value
 * goes into the shared AppConstants.hasPermission flag and into default shared preferences.
 * Turning the switch off also resets the music, ringtone, alarm and notification paths to their
 * defaults, refreshes their summaries on the owning fragment and saves them. Turning it on changes
 * only the flag.
 */
package app.ringtone;

import android.preference.Preference;
import android.preference.PreferenceManager;
import android.content.SharedPreferences;

public final class SafPreferenceListener implements Preference.OnPreferenceChangeListener {
    /**
     * The fragment owning the four folder screens; they are assigned in its onCreate, so this
     * listener is only usable after that has run.
     */
    public final SettingsFragment fragment;

    public SafPreferenceListener(SettingsFragment settingsFragment) {
        this.fragment = settingsFragment;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object obj) {
        // The static flag is set before anything else because every later step, here and in
        // SettingsFragment, reads the mode from it.
        AppConstants.hasPermission = ((Boolean) obj).booleanValue();
        SettingsFragment settingsFragment = this.fragment;
        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(settingsFragment.getActivity()).edit();
        edit.putBoolean("is_saf_in_use_preference", AppConstants.hasPermission);
        // With SAF off, any tree URI stored earlier no longer applies, so each current path
        // becomes its default. The same string is passed as both value and default, so the summary
        // shows that path.
        if (!AppConstants.hasPermission) {
            String str = AppConstants.musicPath;
            AppConstants.currentMusicPath = str;
            SettingsFragment.setFolderSummary(str, str, settingsFragment.musicFolderScreen);
            str = AppConstants.ringtonesPath;
            AppConstants.currentRingtonePath = str;
            SettingsFragment.setFolderSummary(str, str, settingsFragment.ringtoneFolderScreen);
            str = AppConstants.alarmsPath;
            AppConstants.currentAlarmPath = str;
            SettingsFragment.setFolderSummary(str, str, settingsFragment.alarmFolderScreen);
            str = AppConstants.notificationsPath;
            AppConstants.currentNotificationPath = str;
            SettingsFragment.setFolderSummary(str, str, settingsFragment.notificationFolderScreen);
            edit.putString("music_folder_preference", AppConstants.currentMusicPath);
            edit.putString("ringtone_folder_preference", AppConstants.currentRingtonePath);
            edit.putString("alarm_folder_preference", AppConstants.currentAlarmPath);
            edit.putString("notification_folder_preference", AppConstants.currentNotificationPath);
        }
        // A single apply() stores the flag and any folder resets together, writing asynchronously.
        edit.apply();
        // Returning true accepts the change, so the switch also keeps and persists its own new
        // value.
        return true;
    }
}
