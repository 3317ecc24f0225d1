/*
 * Drives the recorder screen under Robolectric, with a real sine tone as the microphone, and
 * checks the recording service and the screen together. setUp grants the permissions, registers
 * free space, renders a 5-second 440 Hz WAV with ffmpeg and hands it to HostAudio as the
 * microphone before installing it. Clicks on the screen queue service starts. deliver feeds those
 * starts into one RecorderService controller, and run advances the paused main looper by the same
 * time it sleeps, so the screen's timed updates fire. Finished takes are checked with ffprobe.
 */
package com.zalledex.ringtone.myrecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;

import androidx.test.core.app.ApplicationProvider;

import com.zalledex.ringtone.host.HostAudio;
import com.zalledex.ringtone.host.PublicFolderIndex;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class SoundRecorderTest {
    private Application app;
    /**
     * Made from the first start intent and kept for the rest of the test, so later commands reach
     * the same service instance and its state carries across them.
     */
    private ServiceController<RecorderService> service;

    @Before
    public void setUp() throws Exception {
        app = ApplicationProvider.getApplicationContext();
        shadowOf(app).grantPermissions(android.Manifest.permission.RECORD_AUDIO, android.Manifest.permission.POST_NOTIFICATIONS,
                android.Manifest.permission.READ_PHONE_STATE);
        // Gives external storage 1000 blocks, with 500 free and 500 available, so the
        // remaining-time readout has a free-space figure to work from.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 500, 500);
        File wav = new File(app.getCacheDir(), "mic.wav");
        // Needs ffmpeg on the PATH. waitFor blocks until the WAV is written, because the
        // microphone is pointed at it on the next line; the exit code is not checked.
        new ProcessBuilder("ffmpeg", "-v", "quiet", "-y", "-f", "lavfi", "-i", "sine=frequency=440:duration=5",
                "-ar", "44100", "-ac", "1", wav.getPath()).start().waitFor();
        HostAudio.microphone(wav);
        HostAudio.install(app);
        PublicFolderIndex.register();
    }

    /** The commands the screen sends reach the recording service, as on a phone. */
    private void deliver() {
        // Drains the shadow's queue of started services in order, and stops when it returns null.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            if (service == null) service = Robolectric.buildService(RecorderService.class, i).create();
            service.withIntent(i).startCommand(0, 1);
        }
    }

    /**
     * Clicks the button, delivers any service commands, sleeps so the recorder's own threads make
     * progress, then runs main-looper tasks due within the same span. With ms of 0, only tasks due
     * now run.
     */
    private void run(SoundRecorder r, int id, long ms) throws InterruptedException {
        r.findViewById(id).performClick();
        deliver();
        Thread.sleep(ms);
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    /**
     * The csv=p=0 output has one line per section with no prefixes. For
     * "stream=codec_name:format=duration" it reads, for example, "mp3" and then "4.10".
     */
    private static String probe(File f, String entries) throws Exception {
        Process p = new ProcessBuilder("ffprobe", "-v", "quiet", "-show_entries", entries, "-of", "csv=p=0", f.getPath()).start();
        // Reading to end of stream also waits for ffprobe to finish writing.
        return new String(p.getInputStream().readAllBytes()).trim();
    }

    /** Record, pause, resume, stop, play, save: a tagged MP3 without the paused time goes back to the caller. */
    @Test
    public void recordPauseResumeStopPlaySave() throws Exception {
        SoundRecorder r = Robolectric.buildActivity(SoundRecorder.class).setup().get();
        r.findViewById(com.zalledex.ringtone.R.id.btn_record).performClick();
        // the start tells the service whether the noise suppressor is there
        assertTrue(shadowOf(app).peekNextStartedService().hasExtra("noise_suppression"));
        deliver();
        Thread.sleep(1000);
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        assertTrue(RecorderService.isRecording());
        // State numbers seen in these tests: 1 while recording, 3 when paused, 2 while playing, 0
        // after a call stops the take.
        assertEquals(1, r.controller.state);
        assertTrue(r.vuMeter.getProgress() > 0);
        // The readout must begin with a nonzero minute count, such as "41:07"; the text itself is
        // the failure message.
        assertTrue(r.remainingView.getText().toString(), r.remainingView.getText().toString().matches("[1-9]\\d*:\\d\\d.*"));
        run(r, com.zalledex.ringtone.R.id.btn_pause, 1500);
        assertEquals(3, r.controller.state);
        run(r, com.zalledex.ringtone.R.id.btn_record, 600);
        // In milliseconds, and it covers at least the 1500 ms slept while paused.
        assertTrue(r.controller.pausedDuration >= 1500);
        // Taken before stop. For example, 1000 ms of recording, then 1500 ms paused, then 600 ms
        // more gives roughly 1600 ms plus overhead.
        long recorded = System.currentTimeMillis() - r.controller.startTime - r.controller.pausedDuration;
        run(r, com.zalledex.ringtone.R.id.btn_stop, 0);
        assertFalse(RecorderService.isRecording());
        // duration is in whole seconds and the timer shows mm:ss with minutes fixed at 00, which
        // holds because the take is under a minute.
        assertEquals(String.format("00:%02d", r.controller.duration), r.timerView.getText().toString());
        File take = r.controller.sampleFile;
        String info = probe(take, "stream=codec_name:format=duration");
        assertTrue(info, info.startsWith("mp3"));
        // The second line of the probe output is the format duration in seconds.
        double seconds = Double.parseDouble(info.substring(info.indexOf('\n') + 1));
        // the paused time is left out; the microphone delivers in real time, so a loaded machine can only make it shorter
        assertTrue(info + " vs " + recorded, seconds <= recorded / 1000.0 + 0.5 && seconds > 0.3);
        run(r, com.zalledex.ringtone.R.id.btn_play, 0);
        assertEquals(2, r.controller.state);
        run(r, com.zalledex.ringtone.R.id.btn_done, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(r).getResultCode());
        // The result URI has to resolve through the content resolver to the take's own path.
        try (Cursor c = app.getContentResolver().query(shadowOf(r).getResultIntent().getData(), new String[]{"_data"}, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(take.getPath(), c.getString(0));
        }
        assertEquals(take.getPath(), shadowOf(r).getResultIntent().getStringExtra("FileName"));
        // the screen closes once the take, in the public Music/Recordings folder, is tagged and in the library
        assertEquals(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), "Recordings"), take.getParentFile());
        // Polls for up to 100 × 50 ms = 5 s, running main-looper tasks on each pass, because the
        // screen finishes only after tagging and indexing complete.
        for (int i = 0; i < 100 && !r.isFinishing(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        try (Cursor c = app.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[]{"title"}, "_data = ? AND artist = ?",
                new String[]{take.getPath(), app.getString(com.zalledex.ringtone.R.string.artist_name)}, null)) {
            assertTrue(c.moveToFirst());
            // The tag's title is a timestamp such as "2024-01-31 09:05:00"; the query also
            // requires the app's artist name.
            assertTrue(c.getString(0), c.getString(0).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        }
    }

    /** A ringing phone ends the recording in the service, and the screen stops with it. */
    @Test
    public void phoneCallStopsRecording() throws Exception {
        SoundRecorder r = Robolectric.buildActivity(SoundRecorder.class).setup().get();
        run(r, com.zalledex.ringtone.R.id.btn_record, 300);
        assertTrue(RecorderService.isRecording());
        // Setting the ringing state through the shadow reaches the service before the next line
        // runs, so the recording has already stopped there.
        shadowOf((TelephonyManager) app.getSystemService(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_RINGING, "5550100");
        assertFalse(RecorderService.isRecording());
        // The screen hears of the stop through main-looper work, so 600 ms of it is run before the
        // screen is checked.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        assertEquals(0, r.controller.state);
        // The partial take is kept, has data and can be played.
        assertTrue(r.playButton.isEnabled() && r.controller.sampleFile.length() > 0);
    }
}
