/*
 * Checks that the application object copies saved preferences into the static AppConstants fields,
 * both at start and when loadPreferences runs again after the preferences change.
 */
package com.zalledex.ringtone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.ringtone.AppConstants;

@RunWith(RobolectricTestRunner.class)
public class MyApplicationTest {
    @Test
    public void startLoadsSavedSettingsIntoAppConstants() {
        MyApplication app = ApplicationProvider.getApplicationContext();
        // Robolectric has already created the application, so its start-up has run.
        assertTrue(AppConstants.isRunning);
        assertEquals(AppConstants.musicPath, AppConstants.currentMusicPath);
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("is_saf_in_use_preference", true)
                .putString("ringtone_folder_preference", "/sdcard/MyTones")
                .putString("action_list_preference", "2")
                .putString("theme_list_preference", "2")
                .commit();
        // Reloads after the synchronous commit, so the fields read below come from the four
        // preferences just written.
        app.loadPreferences();
        assertTrue(AppConstants.hasPermission);
        assertEquals("/sdcard/MyTones", AppConstants.currentRingtonePath);
        // Only the ringtone folder was set, so the alarm folder keeps its default path.
        assertEquals(AppConstants.alarmsPath, AppConstants.currentAlarmPath);
        assertEquals("2", AppConstants.defaultSortKey);
        // Theme preference "2" gives themeMode 2, and the app then reports night mode.
        assertEquals(2, AppConstants.themeMode);
        assertTrue(AppConstants.isNightMode(app));
    }
}
