/*
 * Runs the voice changer screens end to end under Robolectric. Each test walks one path: recording
 * or picking a file from the hub, hearing an effect through the player, saving an MP3 and using it
 * from the preview screen, or handing the result to the editor. setUp gives every test a fresh
 * two-second sine WAV, made with the host's ffmpeg and passed to HostAudio.microphone. Work off
 * the main thread is awaited with waitFor, which also pumps the paused main looper. Activities the
 * app starts are not launched by Robolectric: next pops their intents, and the test builds the
 * next screen from that intent itself.
 */
package com.zalledex.ringtone.voicechanger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.zalledex.ringtone.R;
import com.zalledex.ringtone.RingdroidEditActivity;
import com.zalledex.ringtone.host.HostAudio;
import com.zalledex.ringtone.host.ShortWritingAudioTrack;
import com.zalledex.ringtone.ui.contact.ContactManagerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.function.BooleanSupplier;

import app.voice.VoiceEffect;

/**
 * In PAUSED mode, tasks posted to the main looper run only when the test idles it, so every wait
 * or click that depends on posted work is followed by an idleMainLooper call.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class VoiceChangerTest {
    private Context context;
    /**
     * One file plays three roles: microphone input while recording, the file picked in the hub,
     * and the input of the player and editor tests.
     */
    private File wav;

    @Before
    public void setUp() throws Exception {
        context = ApplicationProvider.getApplicationContext();
        // FileProvider keeps the folders of the first test's device; each test has its own
        java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
        HostAudio.install(context);
        wav = new File(context.getCacheDir(), "take.wav");
        // Makes a 300 Hz tone of 2 s, mono at 44100 Hz; -y overwrites the previous test's file,
        // and waitFor blocks until ffmpeg has finished writing it. The 2 s length is what
        // hearEffectLive checks as 2000 ms.
        new ProcessBuilder("ffmpeg", "-v", "quiet", "-y", "-f", "lavfi", "-i", "sine=frequency=300:duration=2",
                "-ar", "44100", "-ac", "1", wav.getPath()).start().waitFor();
        HostAudio.microphone(wav);
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // The condition gets at most 600 rounds of 50 ms, about 30 s. Each round idles the main
        // looper so callbacks posted by worker threads can run. The final assert fails the test if
        // the limit is reached.
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(done.getAsBoolean());
    }

    private static Intent next(Activity a) {
        // The intent is popped, so each call returns the following started activity, or null;
        // saveWithEffectThenUseTheResult uses peekNextStartedActivity first so that next can still
        // read the intent afterwards.
        return shadowOf(a).getNextStartedActivity();
    }

    private VoiceChangerPlayerActivity player(Uri data) throws Exception {
        VoiceChangerPlayerActivity p = Robolectric.buildActivity(VoiceChangerPlayerActivity.class,
                new Intent(context, VoiceChangerPlayerActivity.class).setData(data)).setup().get();
        waitFor(() -> p.audio != null);
        return p;
    }

    private void pickEffect(VoiceChangerPlayerActivity p, int position) {
        RecyclerView list = p.findViewById(R.id.recycler_effects);
        // Robolectric runs no layout pass on its own, so the list is measured and laid out by hand
        // at 1080 by 6000 px. Without this, findViewHolderForAdapterPosition returns null and the
        // click throws. In these tests, position 5 is ROBOT and position 3 saves under a title
        // starting "Helium".
        list.measure(0, 0);
        list.layout(0, 0, 1080, 6000);
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.card_bg).performClick();
    }

    /** The hub opens the recorder; a take is recorded and handed to the effect player; a picked file goes there too. */
    @Test
    public void recordOrPickFromHub() throws Exception {
        // Both permissions are granted up front, so the record flow proceeds without a permission
        // request.
        shadowOf((android.app.Application) context).grantPermissions(android.Manifest.permission.RECORD_AUDIO, android.Manifest.permission.POST_NOTIFICATIONS);
        VoiceChangerActivity hub = Robolectric.buildActivity(VoiceChangerActivity.class).setup().get();
        hub.findViewById(R.id.btn_record_voice).performClick();
        VoiceChangerRecordActivity rec = Robolectric.buildActivity(VoiceChangerRecordActivity.class, next(hub)).setup().get();
        rec.findViewById(R.id.btn_record).performClick();
        assertTrue(rec.isRecording);
        assertEquals(context.getString(R.string.voice_changer_record_recording), rec.statusText.getText().toString());
        // Real time for the recording thread to read from the WAV, then 1.5 s of looper clock for
        // timed UI work posted meanwhile.
        Thread.sleep(700);
        ShadowLooper.idleMainLooper(1500, java.util.concurrent.TimeUnit.MILLISECONDS);
        rec.findViewById(R.id.btn_record).performClick();
        File take = rec.recordedFile;
        // More than 1000 bytes means audio was written beyond a bare file header.
        assertTrue(rec.hasRecording && take.length() > 1000);
        rec.findViewById(R.id.btn_continue).performClick();
        Intent toPlayer = next(rec);
        assertEquals(VoiceChangerPlayerActivity.class.getName(), toPlayer.getComponent().getClassName());
        assertEquals(take.getPath(), toPlayer.getStringExtra("file_path"));
        assertTrue(rec.isFinishing());

        hub.findViewById(R.id.btn_pick_audio).performClick();
        // The pick intent is answered as if the user chose the WAV; the hub then forwards that URI
        // as the data of the next activity.
        Intent pick = shadowOf(hub).getNextStartedActivityForResult().intent;
        shadowOf(hub).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(wav)));
        assertEquals(Uri.fromFile(wav), next(hub).getData());
    }

    /** An effect is chosen and streamed through the effect processor to the audio output. */
    @Test
    public void hearEffectLive() throws Exception {
        VoiceChangerPlayerActivity p = player(Uri.fromFile(wav));
        // durationUs / 1000 gives ms; 2000 ± 50 matches the 2 s tone.
        assertEquals(2000, p.audio.durationUs / 1000, 50);
        pickEffect(p, 5);
        assertEquals(VoiceEffect.ROBOT, p.selectedEffect);
        // The counter is read before play, so only audio written after the click counts. Over
        // 44100 shorts is more than one second of mono 44.1 kHz audio.
        long before = ShortWritingAudioTrack.shortsWritten.get();
        long start = System.nanoTime();
        p.playButton.performClick();
        assertEquals(VoiceEffect.ROBOT, p.player.effect);
        waitFor(() -> ShortWritingAudioTrack.shortsWritten.get() - before > 44100);
        // heard live: the effect plays for its length
        app.voice.VoiceEffectPlayer live = p.player;
        waitFor(() -> !live.playing);
        long ms = (System.nanoTime() - start) / 1_000_000L;
        // Elapsed wall time must reach 90 % of the effect's length, which shows the audio was
        // paced in real time rather than written at once. For example, a 2000 ms result needs at
        // least 1800 ms.
        assertTrue(ms + " ms", ms >= live.getDurationMs() * 9 / 10);
    }

    /** The take is saved with the effect as MP3, previewed, set as ringtone, sent on, deleted. */
    @Test
    public void saveWithEffectThenUseTheResult() throws Exception {
        VoiceChangerPlayerActivity p = player(Uri.fromFile(wav));
        pickEffect(p, 3);
        p.saveButton.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The latest dialog is the save dialog; its positive button starts the save, which runs
        // off the main thread.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> shadowOf(p).peekNextStartedActivity() != null);
        Intent toPreview = next(p);
        Uri out = toPreview.getData();
        ContentResolver resolver = context.getContentResolver();
        try (Cursor c = resolver.query(out, new String[]{MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.TITLE}, null, null, null)) {
            assertTrue(c.moveToFirst());
            // Column 1 is TITLE; the effect at position 3 is expected to be named after it.
            assertEquals("Helium take", c.getString(1));
            assertEquals(c.getString(0), toPreview.getStringExtra("file_path"));
            // With csv=p=0, ffprobe prints the stream's codec name before the format's duration,
            // so the output starting with "mp3" checks the encoding.
            Process probe = new ProcessBuilder("ffprobe", "-v", "quiet", "-show_entries", "stream=codec_name:format=duration",
                    "-of", "csv=p=0", c.getString(0)).start();
            String info = new String(probe.getInputStream().readAllBytes()).trim();
            assertTrue(info, info.startsWith("mp3"));
        }

        // Granted before the preview opens, for the ringtone and notification buttons below.
        shadowOf((android.app.Application) context).grantPermissions(android.Manifest.permission.WRITE_SETTINGS);
        VoiceChangerPreviewActivity v = Robolectric.buildActivity(VoiceChangerPreviewActivity.class, toPreview).setup().get();
        waitFor(() -> v.isPrepared);
        v.playButton.performClick();
        assertTrue(v.isPlaying);
        v.findViewById(R.id.btn_ringtone).performClick();
        assertEquals(out, RingtoneManager.getActualDefaultRingtoneUri(v, RingtoneManager.TYPE_RINGTONE));
        v.findViewById(R.id.btn_notification).performClick();
        assertEquals(out, RingtoneManager.getActualDefaultRingtoneUri(v, RingtoneManager.TYPE_NOTIFICATION));
        v.findViewById(R.id.btn_contact).performClick();
        Intent contact = next(v);
        assertEquals(ContactManagerActivity.class.getName(), contact.getComponent().getClassName());
        assertEquals(out, contact.getData());
        v.findViewById(R.id.btn_share).performClick();
        // Sharing starts a chooser, so the share intent itself is the chooser's EXTRA_INTENT.
        Intent share = next(v).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(out, share.getParcelableExtra(Intent.EXTRA_STREAM));
        v.findViewById(R.id.btn_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Lets the work posted by the delete confirmation run, so the query below sees the entry
        // removed.
        ShadowLooper.idleMainLooper();
        try (Cursor c = resolver.query(out, null, null, null, null)) {
            // A null cursor or an empty one both count as deleted.
            assertFalse(c != null && c.moveToFirst());
        }
        assertTrue(v.isFinishing());
    }

    /** The result opens in the editor. */
    @Test
    public void openResultInEditor() throws Exception {
        // The preview is opened directly on the raw WAV with its title and path extras, skipping
        // the save step.
        Intent intent = new Intent(context, VoiceChangerPreviewActivity.class).setData(Uri.fromFile(wav))
                .putExtra("title", "take").putExtra("file_path", wav.getPath());
        VoiceChangerPreviewActivity v = Robolectric.buildActivity(VoiceChangerPreviewActivity.class, intent).setup().get();
        v.findViewById(R.id.btn_edit).performClick();
        Intent edit = next(v);
        assertEquals(RingdroidEditActivity.class.getName(), edit.getComponent().getClassName());
        assertTrue(edit.getBooleanExtra("was_from_voice_changer", false));
        assertEquals(wav.getPath(), edit.getStringExtra("file_path"));
    }
}
