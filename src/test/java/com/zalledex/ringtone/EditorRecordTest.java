/*
 * Covers the editor started with the "record" path: it first asks for a sound recording, then
 * loads what comes back. Three editors are built, and they receive a WAV file URI, a cancelled
 * result and a content URI with no file behind it, with each outcome checked in turn.
 */
package com.zalledex.ringtone;

import static com.zalledex.ringtone.EditorTestSupport.tone;
import static com.zalledex.ringtone.EditorTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.test.core.app.ApplicationProvider;

import com.zalledex.ringtone.host.HostAudio;
import com.zalledex.ringtone.myrecorder.SoundRecorder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class EditorRecordTest {

    @Test
    public void recordAsksTheRecorderThenEditsTheRecordingAndDeletesIt() throws Exception {
        android.app.Application app = ApplicationProvider.getApplicationContext();
        // The editor is given permission to read audio before it starts.
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO);
        HostAudio.install(app);
        // The "record" value of the file_path extra makes the editor request a recording instead
        // of opening a file.
        Intent record = new Intent(Intent.ACTION_EDIT).putExtra("file_path", "record");
        ActivityController<RingdroidEditActivity> c = Robolectric.buildActivity(RingdroidEditActivity.class, record).setup();
        RingdroidEditActivity a = c.get();
        Intent asked = Shadows.shadowOf(a).getNextStartedActivity();
        // The request uses the MediaStore record-sound action, which the next assertion resolves
        // to the app's own recorder.
        assertEquals("android.provider.MediaStore.RECORD_SOUND", asked.getAction());
        // The app's own recorder answers it.
        assertEquals(SoundRecorder.class.getName(),
                app.getPackageManager().resolveActivity(asked, 0).activityInfo.name);
        File take = tone("take.wav", 4, 16000, 1);
        Shadows.shadowOf(a).receiveResult(asked, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(take)));
        // Decoding is asynchronous; maxPosition becomes positive once the waveform is built.
        waitFor(() -> a.maxPosition > 0);
        assertEquals(take.getPath(), a.filename);
        // The info line gives format, rate, channel count and length: 4 s of mono sound at 16000
        // Hz.
        assertTrue(a.infoText.getText().toString().startsWith("WAV, 16000 Hz, 1 ch, 4.0"));
        // Destroying the editor deletes the recording it was handed, as the next line checks.
        c.pause().stop().destroy();
        assertFalse(take.exists());
        // A cancelled recording closes the editor.
        RingdroidEditActivity b = Robolectric.buildActivity(RingdroidEditActivity.class, record).setup().get();
        Shadows.shadowOf(b).receiveResult(Shadows.shadowOf(b).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertTrue(b.isFinishing());
        // A recording whose content URI has no file path also closes it.
        RingdroidEditActivity d = Robolectric.buildActivity(RingdroidEditActivity.class, record).setup().get();
        Shadows.shadowOf(d).receiveResult(Shadows.shadowOf(d).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/audio/media/999999")));
        assertTrue(d.isFinishing());
    }
}
