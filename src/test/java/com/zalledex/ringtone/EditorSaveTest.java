/*
 * Saves the editor's sound through its save dialog and reads the result back from MediaStore. save
 * drives the dialog and waits for outputUri, and row reads the path, title and alarm and ringtone
 * flags of the saved row. The tests check the folder, name and type flags of saved alarms, music,
 * ringtones and notifications, then the three actions offered after a ringtone is saved: choose a
 * contact, share, and make default.
 */
package com.zalledex.ringtone;

import static com.zalledex.ringtone.EditorTestSupport.editIntent;
import static com.zalledex.ringtone.EditorTestSupport.open;
import static com.zalledex.ringtone.EditorTestSupport.tone;
import static com.zalledex.ringtone.EditorTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.Spinner;

import app.ringtone.AppConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class EditorSaveTest {

    /** Opens the save dialog, types the name, picks the type and presses Save; returns the saved row. */
    static Uri save(RingdroidEditActivity a, String name, int type) {
        a.onOptionsItemSelected(new RoboMenuItem(R.id.action_save));
        Dialog d = ShadowDialog.getLatestDialog();
        ((Spinner) d.findViewById(R.id.ringtone_type)).setSelection(type);
        ((EditText) d.findViewById(R.id.filename)).setText(name);
        // Clears outputUri first, so the wait below sees only the URI of this save and not one
        // left by an earlier save on the same editor.
        a.outputUri = null;
        d.findViewById(R.id.save).performClick();
        // Saving runs asynchronously and sets outputUri when it is done.
        waitFor(() -> a.outputUri != null);
        return a.outputUri;
    }

    /**
     * Returns the path, title, IS_ALARM and IS_RINGTONE of the row at uri as strings, and fails if
     * the query returns no row.
     */
    static String[] row(RingdroidEditActivity a, Uri uri) {
        try (Cursor c = a.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA,
                MediaStore.MediaColumns.TITLE, MediaStore.Audio.Media.IS_ALARM, MediaStore.Audio.Media.IS_RINGTONE}, null, null, null)) {
            assertTrue(c.moveToFirst());
            return new String[]{c.getString(0), c.getString(1), c.getString(2), c.getString(3)};
        }
    }

    @Test
    public void savesEachTypeUnderTheTypedNameIntoMediaStoreAndItsFolder() throws Exception {
        RingdroidEditActivity a = open(editIntent(tone("save.mp3", 12, 44100, 1)));
        // Points alarm saves at a custom subfolder, so the path assertion can look for it.
        AppConstants.currentAlarmPath = android.os.Environment.getExternalStorageDirectory() + "/Alarms/Mine";
        // Spinner entry 1 saves an alarm, as the IS_ALARM value of "1" shows.
        Uri alarm = save(a, "Wake Up!", 1);
        String[] r = row(a, alarm);
        // Letters and digits of the typed name, in the chosen alarm folder; the typed name is the title.
        assertTrue(r[0], r[0].contains("/Alarms/Mine/WakeUp"));
        assertEquals("Wake Up!", r[1]);
        assertEquals("1", r[2]);
        assertEquals(r[0], a.saveFilePath);
        // A file larger than 10000 bytes shows that real audio was written, not an empty or nearly
        // empty file.
        assertTrue(new File(r[0]).length() > 10000);
        // A WAV source is saved as WAV, as music; in middle mode without the selection (1 of 5 s).
        RingdroidEditActivity w = open(editIntent(tone("save.wav", 5, 8000, 1)));
        // Middle mode saves the sound without the selection, so selecting 1 to 2 s of the 5 s
        // sound leaves 4 s.
        w.findViewById(R.id.btn_middle).performClick();
        w.startPosition = w.waveform.secondsToPixels(1);
        w.endPosition = w.waveform.secondsToPixels(2);
        String music = row(w, save(w, "Song", 0))[0];
        assertTrue(music, music.contains("/Music/Song") && music.endsWith(".wav"));
        // The expected size is a 44-byte WAV header plus 4 s of 16-bit mono sound at 8000 Hz
        // (64000 bytes); the tolerance is two 1024-sample frames of 2 bytes per sample.
        assertEquals(44 + 4 * 8000 * 2, new File(music).length(), 2 * 1024 * 2);
    }

    @Test
    public void afterSavingARingtoneMakesItDefaultGivesItToAContactOrSharesIt() throws Exception {
        RingdroidEditActivity a = open(editIntent(tone("after.mp3", 12, 44100, 1)));
        // Spinner entry 3 saves a ringtone, as IS_RINGTONE being "1" shows.
        Uri ringtone = save(a, "Ring", 3);
        assertEquals("1", row(a, ringtone)[3]);
        // Lets the dialog shown after saving appear before its buttons are clicked.
        ShadowLooper.idleMainLooper();
        ShadowDialog.getLatestDialog().findViewById(R.id.button_choose_contact).performClick();
        ShadowLooper.idleMainLooper();
        // Choosing a contact starts ChooseContactActivity with the saved ringtone's URI as its
        // data.
        Intent contact = Shadows.shadowOf(a).getNextStartedActivity();
        assertEquals(ChooseContactActivity.class.getName(), contact.getComponent().getClassName());
        assertEquals(ringtone, contact.getData());
        // The sound is saved again to reach the next action, and the share is checked against this
        // second URI.
        Uri second = save(a, "Ring", 3);
        ShadowLooper.idleMainLooper();
        ShadowDialog.getLatestDialog().findViewById(R.id.button_email_share).performClick();
        ShadowLooper.idleMainLooper();
        // The started intent carries the ACTION_SEND intent in its EXTRA_INTENT extra.
        Intent share = Shadows.shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(second, share.getParcelableExtra(Intent.EXTRA_STREAM));
        save(a, "Ring", 3);
        ShadowLooper.idleMainLooper();
        // Make default sets the saved URI as the system default ringtone and finishes the editor.
        ShadowDialog.getLatestDialog().findViewById(R.id.button_make_default).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(a.outputUri, RingtoneManager.getActualDefaultRingtoneUri(a, RingtoneManager.TYPE_RINGTONE));
        assertTrue(a.isFinishing());
        // A notification: "Yes" makes it the default notification sound.
        RingdroidEditActivity n = open(editIntent(tone("note.mp3", 6, 44100, 1)));
        Uri note = save(n, "Ping", 2);
        ShadowLooper.idleMainLooper();
        // After a notification save the choice is made in finalAlert, whose positive button is
        // pressed here.
        n.finalAlert.getButton(Dialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(note, RingtoneManager.getActualDefaultRingtoneUri(n, RingtoneManager.TYPE_NOTIFICATION));
    }
}
