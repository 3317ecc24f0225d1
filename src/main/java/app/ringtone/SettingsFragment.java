/*
 * Builds the settings screen and routes folder selection. onCreate loads the preference XML, fills
 * the sort, theme and SAF rows from the static AppConstants state, and keeps each folder screen
 * with a BrowseFolder intent. A folder click starts either the system tree picker, when
 * AppConstants.hasPermission is set, or BrowseFolder, using request codes 0 to 3 for music,
 * ringtone, alarm and notification. onActivityResult takes the chosen location back into the
 * matching AppConstants current path, the screen summary and the saved preference.
 */
package app.ringtone;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;
import android.util.Log;

import androidx.annotation.Nullable;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.zalledex.ringtone.R;
import com.zalledex.ringtone.filebrowser.BrowseFolder;
import com.zalledex.ringtone.filebrowser.HiddenFolderList;
import com.zalledex.ringtone.filebrowser.ShowFolderList;
import com.zalledex.ringtone.ui.systemsound.SystemSoundManagerActivity;

import app.listeners.MultiHolder;
import app.log.CoroutineLog;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

public class SettingsFragment extends PreferenceFragment {

    public static final int defaultRequest = 0;

    /**
     * BrowseFolder intent for the music row, started when SAF is off or the tree picker cannot be
     * found; built in onCreate.
     */
    public Intent musicFolderIntent;
    /**
     * The folder screens are fields so SafPreferenceListener and onActivityResult can refresh
     * their summaries; they stay null until onCreate runs.
     */
    public PreferenceScreen musicFolderScreen;
    public Intent ringtoneFolderIntent;
    public PreferenceScreen ringtoneFolderScreen;
    public Intent alarmFolderIntent;
    public PreferenceScreen alarmFolderScreen;
    public Intent notificationFolderIntent;
    public PreferenceScreen notificationFolderScreen;

    public SettingsFragment() {
    }

    public static void setFolderSummary(@Nullable String folderName, String defVal,
                                        PreferenceScreen folderScreen) {
        if (folderName == null || folderName.isEmpty()) {
            folderScreen.setSummary(defVal);
            return;
        }
        if (folderName.charAt(0) == File.separatorChar) {
            folderScreen.setSummary(folderName);
            return;
        } else if (folderName.startsWith("file")) {
            // URI.create and File(URI) throw IllegalArgumentException for text that is not an
            // absolute file: URI, and that exception is not caught here.
            File f = new File(URI.create(folderName));
            folderScreen.setSummary(f.getPath());
            return;
        }
        String summary;
        try {
            // URLDecoder also turns '+' into a space. UTF-8 is always available, so the catch
            // exists only for the checked exception and falls back to the raw text.
            summary = URLDecoder.decode(folderName, StandardCharsets.UTF_8.name());
        } catch (UnsupportedEncodingException e) {
            summary = folderName;
        }
        folderScreen.setSummary(summary);
    }

    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The lookups below cast to the types declared in this XML; a key missing from it returns
        // null, and the calls on the result then fail.
        addPreferencesFromResource(R.xml.setting_preferences);
        FirebaseAnalytics.getInstance(getActivity());

        ListPreference listPref = (ListPreference) findPreference(
                "action_list_preference");
        // The sort row shows the value already held in AppConstants, not one read from preferences
        // here; ActionPreferenceListener handles later changes.
        String temp = AppConstants.defaultSortKey;
        listPref.setValue(temp);
        listPref.setOnPreferenceChangeListener(new ActionPreferenceListener());

        // Theme preference
        ListPreference themePref = (ListPreference) findPreference("theme_list_preference");
        // themeMode is an int but the list holds strings, so it is converted for setValue. The
        // summary maps 1 to light, 2 to dark and any other value, 0 included, to default.
        themePref.setValue(String.valueOf(AppConstants.themeMode));

        // Update summary based on current theme
        switch (AppConstants.themeMode) {
            case 1: // Light
                themePref.setSummary(getText(R.string.theme_light));
                break;
            case 2: // Dark
                themePref.setSummary(getText(R.string.theme_dark));
                break;
            default: // Default
                themePref.setSummary(getText(R.string.theme_default));
                break;
        }

        themePref.setOnPreferenceChangeListener(new ThemePreferenceListener(this, themePref));

        // The switch starts from AppConstants.hasPermission; SafPreferenceListener updates that
        // flag and resets the folders when the switch is turned off.
        SwitchPreference switchPref = (SwitchPreference) findPreference("saf_preference");
        switchPref.setTitle(R.string.title_saf_check_box_preference);
        switchPref.setSummary(R.string.summary_saf_check_box_preference);
        switchPref.setChecked(AppConstants.hasPermission);
        switchPref.setOnPreferenceChangeListener(new SafPreferenceListener(this));

        getPreferenceScreen();
        // Each folder screen gets a BrowseFolder intent whose "type" extra is 1 for music, 2 for
        // ringtone, 3 for notification and 4 for alarm. These numbers differ from the request
        // codes 0 to 3 used in onPreferenceTreeClick.
        musicFolderScreen = (PreferenceScreen) findPreference("music_folder_preference");
        musicFolderIntent = new Intent();
        musicFolderIntent.setClass(getActivity(), BrowseFolder.class);
        musicFolderIntent.putExtra("type", 1);
        musicFolderScreen.setIntent(musicFolderIntent);
        // The raw current path is used as the summary here, not passed through setFolderSummary,
        // so a stored tree URI appears still percent-encoded.
        musicFolderScreen.setSummary(AppConstants.currentMusicPath);
        musicFolderScreen.setDefaultValue(AppConstants.currentMusicPath);

        ringtoneFolderScreen = (PreferenceScreen) findPreference("ringtone_folder_preference");
        ringtoneFolderIntent = new Intent();
        ringtoneFolderIntent.setClass(getActivity(), BrowseFolder.class);
        ringtoneFolderIntent.putExtra("type", 2);
        ringtoneFolderScreen.setIntent(ringtoneFolderIntent);
        ringtoneFolderScreen.setTitle(R.string.title_ringtone_intent_preference);
        ringtoneFolderScreen.setSummary(AppConstants.currentRingtonePath);
        ringtoneFolderScreen.setDefaultValue(AppConstants.currentRingtonePath);

        alarmFolderScreen = (PreferenceScreen) findPreference("alarm_folder_preference");
        alarmFolderIntent = new Intent();
        alarmFolderIntent.setClass(getActivity(), BrowseFolder.class);
        alarmFolderIntent.putExtra("type", 4);
        alarmFolderScreen.setIntent(alarmFolderIntent);
        alarmFolderScreen.setTitle(R.string.title_alarm_intent_preference);
        alarmFolderScreen.setSummary(AppConstants.currentAlarmPath);
        alarmFolderScreen.setDefaultValue(AppConstants.currentAlarmPath);

        notificationFolderScreen =
                (PreferenceScreen) findPreference("notification_folder_preference");
        notificationFolderIntent = new Intent();
        notificationFolderIntent.setClass(getActivity(), BrowseFolder.class);
        notificationFolderIntent.putExtra("type", 3);
        notificationFolderScreen.setIntent(notificationFolderIntent);
        notificationFolderScreen.setTitle(R.string.title_notification_intent_preference);
        notificationFolderScreen.setSummary(AppConstants.currentNotificationPath);
        notificationFolderScreen.setDefaultValue(AppConstants.currentNotificationPath);
    }

    /**
     * Takes back the folder chosen for request codes 0 to 3 (music, ringtone, alarm,
     * notification); any result other than RESULT_OK changes nothing. In SAF mode the data is a
     * tree URI; otherwise BrowseFolder returns the folder path as the intent's action. Either way
     * the value goes to the matching AppConstants current path, the summary and then the
     * preference with the same key. The four branches differ only in path, default and screen.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == 0) {
            if (resultCode == Activity.RESULT_OK) {
                // The flag is read when the result arrives, not when the picker was started, to
                // decide whether a tree URI or a BrowseFolder path is expected.
                if (AppConstants.hasPermission) {
                    final Uri uri = intent.getData();
                    // A missing URI or a detached fragment ends here, with nothing saved.
                    if (uri == null) {
                        return;
                    }
                    final Activity activity = getActivity();
                    if (activity == null) {
                        CoroutineLog.logNull("getActivity()");
                        return;
                    }

                    // Verify write access to the selected tree
                    try {
                        // Grants this app read and write access to the tree, then opens it through
                        // MultiHolder. When canWrite is false, an IOException is thrown so the
                        // catch below handles it like a failed open, logging it and keeping the
                        // previous folder.
                        activity.grantUriPermission(
                                activity.getPackageName(),
                                uri,
                                Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                        );
                        MultiHolder holder = new MultiHolder(activity, uri);
                        Log.i("SettingFragment", "Acquiring tree success from " + uri.toString());
                        if (!holder.isWritable()) {
                            throw new IOException("No write permissions on " + uri.toString());
                        }
                    } catch (IOException e) {
                        Log.e("SettingFragment", "Error acquiring tree from " + uri.toString(), e);
                        return;
                    }

                    // In SAF mode the full tree URI is stored rather than a file path.
                    AppConstants.currentMusicPath = uri.toString();
                    // The whole tree URI string becomes the current path; setFolderSummary decodes
                    // it for display and falls back to the default music path only when it is
                    // empty.
                    setFolderSummary(uri.toString(), AppConstants.musicPath, musicFolderScreen);

                } else {
                    // BrowseFolder returns the chosen folder as the intent's action, not as its
                    // data.
                    String folder = intent.getAction();
                    AppConstants.currentMusicPath = folder;
                    musicFolderScreen.setSummary(folder);
                }

                // Saved through the screen's own editor under the same key as the preference, with
                // apply() writing asynchronously.
                SharedPreferences.Editor editor = musicFolderScreen.getEditor();
                editor.putString("music_folder_preference", AppConstants.currentMusicPath);
                editor.apply();
            }
        } else if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                // Same tree check and save as request code 0, aimed at the ringtone path and
                // screen.
                if (AppConstants.hasPermission) {
                    final Uri uri = intent.getData();
                    if (uri == null) {
                        return;
                    }
                    final Activity activity = getActivity();
                    if (activity == null) {
                        CoroutineLog.logNull("getActivity()");
                        return;
                    }
                    try {
                        activity.grantUriPermission(
                                activity.getPackageName(),
                                uri,
                                Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                        );
                        MultiHolder holder = new MultiHolder(activity, uri);
                        Log.i("SettingFragment", "Acquiring tree success from " + uri.toString());
                        if (!holder.isWritable()) {
                            throw new IOException("No write permissions on " + uri.toString());
                        }
                    } catch (IOException e) {
                        Log.e("SettingFragment", "Error acquiring tree from " + uri.toString(), e);
                        return;
                    }
                    AppConstants.currentRingtonePath = uri.toString();
                    setFolderSummary(uri.toString(), AppConstants.ringtonesPath, ringtoneFolderScreen);

                } else {
                    String folder = intent.getAction();
                    AppConstants.currentRingtonePath = folder;
                    ringtoneFolderScreen.setSummary(folder);
                }
                SharedPreferences.Editor editor = ringtoneFolderScreen.getEditor();
                editor.putString("ringtone_folder_preference", AppConstants.currentRingtonePath);
                editor.apply();
            }
        } else if (requestCode == 2) {
            if (resultCode == Activity.RESULT_OK) {
                // Same tree check and save as request code 0, aimed at the alarm path and screen.
                if (AppConstants.hasPermission) {
                    final Uri uri = intent.getData();
                    if (uri == null) {
                        return;
                    }
                    final Activity activity = getActivity();
                    if (activity == null) {
                        CoroutineLog.logNull("getActivity()");
                        return;
                    }

                    try {
                        activity.grantUriPermission(
                                activity.getPackageName(),
                                uri,
                                Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                        );
                        MultiHolder holder = new MultiHolder(activity, uri);
                        Log.i("SettingFragment",
                                "Acquiring tree success from " + uri.toString());
                        if (!holder.isWritable()) {
                            throw new IOException("No write permissions on " + uri.toString());
                        }
                    } catch (IOException e) {
                        Log.e("SettingFragment",
                                "Error acquiring tree from " + uri.toString(), e);
                        return;
                    }
                    AppConstants.currentAlarmPath = uri.toString();
                    setFolderSummary(uri.toString(), AppConstants.alarmsPath, alarmFolderScreen);

                } else {
                    String folder = intent.getAction();
                    AppConstants.currentAlarmPath = folder;
                    alarmFolderScreen.setSummary(folder);
                }
                SharedPreferences.Editor editor = alarmFolderScreen.getEditor();
                editor.putString("alarm_folder_preference", AppConstants.currentAlarmPath);
                editor.apply();
            }
        } else if (requestCode == 3) {
            if (resultCode == Activity.RESULT_OK) {
                // Same tree check and save as request code 0, aimed at the notification path and
                // screen.
                if (AppConstants.hasPermission) {
                    final Uri uri = intent.getData();
                    if (uri == null) {
                        return;
                    }
                    final Activity activity = getActivity();
                    if (activity == null) {
                        CoroutineLog.logNull("getActivity()");
                        return;
                    }

                    try {
                        activity.grantUriPermission(
                                activity.getPackageName(),
                                uri,
                                Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                        );
                        MultiHolder holder = new MultiHolder(activity, uri);
                        Log.i("SettingFragment",
                                "Acquiring tree success from " + uri.toString());
                        if (!holder.isWritable()) {
                            throw new IOException("No write permissions on " + uri.toString());
                        }
                    } catch (IOException e) {
                        Log.e("SettingFragment",
                                "Error acquiring tree from " + uri.toString(), e);
                        return;
                    }
                    AppConstants.currentNotificationPath = uri.toString();
                    setFolderSummary(uri.toString(), AppConstants.notificationsPath,
                            notificationFolderScreen);

                } else {
                    String folder = intent.getAction();
                    AppConstants.currentNotificationPath = folder;
                    notificationFolderScreen.setSummary(folder);
                }
                SharedPreferences.Editor editor = notificationFolderScreen.getEditor();
                editor.putString("notification_folder_preference",
                        AppConstants.currentNotificationPath);
                editor.apply();
            }
        }
    }

    /**
     * Handles clicks on the settings rows. Folder rows start the tree picker when SAF is on and
     * BrowseFolder otherwise, and the request code (0 music, 1 ringtone, 2 alarm, 3 notification)
     * tells onActivityResult which folder to update. Three other rows open their activities
     * without expecting a result.
     */
    @Override
    public final boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,
                                               Preference preference) {
        String key = preference.getKey();
        // Built once before the key checks, so the same picker intent, with its extra and grant
        // flags, serves all four folder rows.
        final Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE)
                .putExtra("android.content.extra.SHOW_ADVANCED", true)
                .addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                        | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                        | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // Read once here, so every branch uses the same flag value.
        boolean hasPermission = AppConstants.hasPermission;
        if (key.equals("music_folder_preference")) {
            if (hasPermission) {
                try {
                    startActivityForResult(intent, 0);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                    // If no activity handles ACTION_OPEN_DOCUMENT_TREE, the in-app browser starts
                    // instead with the same request code.
                    startActivityForResult(musicFolderIntent, 0);
                }
            } else {
                startActivityForResult(musicFolderIntent, 0);
            }
        } else if (key.equals("ringtone_folder_preference")) {
            if (hasPermission) {
                try {
                    startActivityForResult(intent, 1);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                    startActivityForResult(ringtoneFolderIntent, 1);
                }
            } else {
                startActivityForResult(ringtoneFolderIntent, 1);
            }
        } else if (key.equals("alarm_folder_preference")) {
            if (hasPermission) {
                try {
                    startActivityForResult(intent, 2);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                    startActivityForResult(alarmFolderIntent, 2);
                }
            } else {
                startActivityForResult(alarmFolderIntent, 2);
            }
        } else if (key.equals("notification_folder_preference")) {
            if (hasPermission) {
                try {
                    startActivityForResult(intent, 3);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                    startActivityForResult(notificationFolderIntent, 3);
                }
            } else {
                startActivityForResult(notificationFolderIntent, 3);
            }
        } else if (key.equals("hide_folder_preference")) {
            // These rows open plain activities; no result comes back to onActivityResult.
            startActivity(new Intent(getActivity(), HiddenFolderList.class));
        } else if (key.equals("manage_hidden_folder_preference")) {
            startActivity(new Intent(getActivity(), ShowFolderList.class));
        } else if (key.equals("system_sound_preference")) {
            startActivity(
                    new Intent(getActivity(), SystemSoundManagerActivity.class));
        } else {
            // Every key returns true, unknown ones included, which marks the click as handled, so
            // the framework does not also launch the intent set on a folder screen in onCreate.
            return true;
        }
        return true;
    }

    public SettingsFragment(int i) {
    }
}
