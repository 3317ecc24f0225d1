/*
 * Robolectric test of the system sound screen: it picks a stored sound for the alarm row through
 * the edit dialog and the system picker, then checks that only the alarm default changed, that the
 * row shows the title and that preview toggles between stop and play. It then withdraws
 * write-settings access, builds the screen again and checks that the banner shows, that setting a
 * sound fails with a snackbar, and that the snackbar action opens the write-settings page for this
 * package. The helper pickFromSystem is shared by both halves and returns the picker intent so its
 * extras can be checked.
 */
package com.zalledex.ringtone.ui.systemsound;

import static com.zalledex.ringtone.host.ContactsFixture.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.test.core.app.ApplicationProvider;

import com.zalledex.ringtone.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SystemSoundManagerActivityTest {
    /** Edit button of a row, "From the system", then the picker answers with this URI. */
    private static Intent pickFromSystem(SystemSoundManagerActivity a, View item, Uri uri) {
        // The edit button opens a choice dialog, and the main looper is idled so it is showing
        // before getLatestDialog reads it.
        item.findViewById(R.id.btn_edit).performClick();
        ShadowLooper.idleMainLooper();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        ShadowActivity sa = Shadows.shadowOf(a);
        // The picker is launched for a result, so the next started-for-result intent is the one
        // the answer must be matched to.
        Intent picker = sa.getNextStartedActivityForResult().intent;
        // Delivering RESULT_OK with the picked-URI extra against the same intent lets the activity
        // handle the answer as if the system picker had returned it.
        sa.receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, uri));
        return picker;
    }

    @Test
    public void setsDefaultAlarmAndAsksForWriteSettingsWithoutIt() throws Exception {
        Context c = ApplicationProvider.getApplicationContext();
        android.content.ContentValues bell = new android.content.ContentValues();
        bell.put(android.provider.MediaStore.MediaColumns.TITLE, "Bell");
        bell.put(android.provider.MediaStore.MediaColumns.DISPLAY_NAME, "bell.mp3");
        // A MediaStore audio row titled "Bell" stands for the sound to pick, and its URI is what
        // the picker will hand back.
        Uri tone = c.getContentResolver().insert(android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, bell);
        // ShadowMediaPlayer needs media info for this data source, or preview playback cannot
        // prepare; here it has a 1000 ms duration and no preparation delay.
        org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo(org.robolectric.shadows.util.DataSource.toDataSource(c, tone),
                new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(1000, 0));
        // With write-settings granted, the screen should start with the permission banner hidden.
        Shadows.shadowOf((android.app.Application) c).grantPermissions(android.Manifest.permission.WRITE_SETTINGS);
        SystemSoundManagerActivity a = Robolectric.buildActivity(SystemSoundManagerActivity.class).setup().get();
        assertEquals(View.GONE, a.permissionBanner.getVisibility());

        Intent picker = pickFromSystem(a, a.itemAlarm, tone);
        // The picker must be asked for alarm sounds and must offer a silent choice.
        assertEquals(RingtoneManager.TYPE_ALARM, picker.getIntExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, 0));
        assertTrue(picker.getBooleanExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, false));
        await(() -> tone.equals(RingtoneManager.getActualDefaultRingtoneUri(c, RingtoneManager.TYPE_ALARM)));
        assertEquals(tone, RingtoneManager.getActualDefaultRingtoneUri(c, RingtoneManager.TYPE_ALARM));
        // Only the alarm default is written; the ringtone default stays unset.
        assertEquals(null, RingtoneManager.getActualDefaultRingtoneUri(c, RingtoneManager.TYPE_RINGTONE));

        // The row shows the sound's title; play previews it and shows the stop icon, a second tap stops.
        TextView subtitle = a.itemAlarm.findViewById(R.id.tv_subtitle);
        await(() -> "Bell".contentEquals(subtitle.getText()));
        assertEquals("Bell", subtitle.getText().toString());
        android.widget.ImageButton play = a.itemAlarm.findViewById(R.id.btn_play);
        play.performClick();
        // The button's drawable is identified by the resource it was created from, so the test can
        // tell the stop icon from the play icon.
        await(() -> Shadows.shadowOf(play.getDrawable()).getCreatedFromResId() == R.drawable.ic_stop);
        assertEquals(R.drawable.ic_stop, Shadows.shadowOf(play.getDrawable()).getCreatedFromResId());
        play.performClick();
        await(() -> Shadows.shadowOf(play.getDrawable()).getCreatedFromResId() == R.drawable.ic_play);
        assertEquals(R.drawable.ic_play, Shadows.shadowOf(play.getDrawable()).getCreatedFromResId());

        // Without write-settings access: the banner shows, setting fails and its action asks for access.
        Shadows.shadowOf((android.app.Application) c).denyPermissions(android.Manifest.permission.WRITE_SETTINGS);
        // Access is turned off both as a permission and as an app-op, so whichever one the screen
        // checks reports no write access.
        Shadows.shadowOf(c.getSystemService(android.app.AppOpsManager.class)).setMode(android.app.AppOpsManager.OPSTR_WRITE_SETTINGS,
                android.os.Process.myUid(), c.getPackageName(), android.app.AppOpsManager.MODE_ERRORED);
        // A new instance is built so its setup runs again under the denied state.
        a = Robolectric.buildActivity(SystemSoundManagerActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, a.permissionBanner.getVisibility());
        pickFromSystem(a, a.itemRingtone, tone);
        // The lambda passed to await needs an effectively final reference, and a is reassigned
        // above.
        SystemSoundManagerActivity screen = a;
        await(() -> screen.findViewById(com.google.android.material.R.id.snackbar_action) != null);
        assertEquals(c.getString(R.string.system_sound_set_failed),
                ((TextView) a.findViewById(com.google.android.material.R.id.snackbar_text)).getText().toString());
        a.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        Intent settings = Shadows.shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, settings.getAction());
        // The settings intent carries a package: URI naming this app, so the system page opens on
        // its entry.
        assertEquals("package:" + c.getPackageName(), settings.getDataString());
    }
}
