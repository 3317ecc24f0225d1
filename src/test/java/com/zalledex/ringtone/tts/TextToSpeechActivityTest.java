/*
 * Drives the text-to-speech screen under Robolectric with HostAudio installed. open() seeds two
 * history entries in tts_prefs, builds the activity and polls until the voices are loaded and the
 * loading overlay is hidden. The tests pick chips, voices and effect cards, render a preview over
 * background music made with ffmpeg, and save through the name dialog. The published MP3 is then
 * checked with ffprobe. waitFor and findEdit are helpers the tests share.
 */
package com.zalledex.ringtone.tts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import androidx.appcompat.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;

import androidx.test.core.app.ApplicationProvider;

import com.google.android.material.chip.Chip;
import com.zalledex.ringtone.R;
import com.zalledex.ringtone.host.HostAudio;
import com.zalledex.ringtone.host.MediaInput;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import app.listeners.TtsManager;
import app.voice.VoiceEffect;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class TextToSpeechActivityTest {
    /**
     * Polls for up to 600 × 50 ms = 30 s, running main-looper tasks between checks so that results
     * posted by background work land. If the condition still fails, it throws through the final
     * assert.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(done.getAsBoolean());
    }

    private TextToSpeechActivity open() throws Exception {
        HostAudio.install(ApplicationProvider.getApplicationContext());
        // History is stored as a JSON array string. commit writes it synchronously, so it is in
        // place before the activity reads it.
        ApplicationProvider.getApplicationContext().getSharedPreferences("tts_prefs", 0).edit()
                .putString("text_history_list", "[\"Good morning\",\"Call me back\"]").commit();
        TextToSpeechActivity a = Robolectric.buildActivity(TextToSpeechActivity.class).setup().get();
        // A non-null voiceList together with a hidden overlay marks the end of engine start-up.
        waitFor(() -> a.voiceList != null && a.loadingOverlay.getVisibility() != android.view.View.VISIBLE);
        return a;
    }

    /** The engine starts, voices are listed, the history becomes chips; a chip, a voice and an effect card are picked. */
    @Test
    public void engineVoicesHistoryAndChoices() throws Exception {
        TextToSpeechActivity a = open();
        assertTrue(a.voiceSpinner.getAdapter().getCount() > 1);
        // One chip for each stored history entry.
        assertEquals(2, a.historyChips.getChildCount());
        ((Chip) a.historyChips.getChildAt(1)).performClick();
        assertEquals("Call me back", a.textInput.getText().toString());
        // Spinner position 1 maps to voiceList index 0, so position 0 is not one of the listed
        // voices.
        a.voiceSpinner.getOnItemClickListener().onItemClick(null, null, 1, 1);
        assertEquals(a.voiceList.get(0), a.selectedVoice);
        // Lays the list out 4000 px tall so that adapter position 5 has a bound view holder;
        // otherwise the lookup returns null.
        a.effectsRecycler.measure(0, 0);
        a.effectsRecycler.layout(0, 0, 1080, 4000);
        a.effectsRecycler.findViewHolderForAdapterPosition(5).itemView.findViewById(R.id.card_effect).performClick();
        // The card at adapter position 5 is the ROBOT effect.
        assertEquals(VoiceEffect.ROBOT, a.effectType);
    }

    /** A rendered preview plays voice and music; saving mixes, encodes and publishes a named MP3. */
    @Test
    public void previewWithEffectAndMusicThenSaveMp3() throws Exception {
        // A 2-second 330 Hz tune, written into a temporary folder and then published through
        // MediaInput; its first URI is the music.
        File dir = Files.createTempDirectory("bgm").toFile();
        new ProcessBuilder("ffmpeg", "-v", "quiet", "-f", "lavfi", "-i", "sine=frequency=330:duration=2",
                new File(dir, "tune.mp3").getPath()).start().waitFor();
        Uri bgm = MediaInput.load(ApplicationProvider.getApplicationContext(), dir).get(0);
        TextToSpeechActivity a = open();
        a.textInput.setText("Hello there, this is your phone");
        a.effectType = VoiceEffect.DEEP;
        a.findViewById(R.id.btn_select_bgm).performClick();
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.getAction());
        // Plays the document picker's part by returning the music URI as the result.
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(bgm));
        assertEquals(bgm, a.bgmUri);
        a.playFab.performClick();
        // Voice and music must both be playing at once, which shows that the preview mixes them
        // live.
        waitFor(() -> a.voicePlayer != null && a.voicePlayer.isPlaying() && a.bgmPlayer != null && a.bgmPlayer.isPlaying());
        // The rendered effect file carries the effect's name and holds more than 1000 bytes.
        assertTrue(a.effectFile.getName().contains("DEEP") && a.effectFile.length() > 1000);
        // A second tap stops the preview before saving.
        a.playFab.performClick();

        a.findViewById(R.id.btn_save).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) findEdit(dialog.getWindow().getDecorView())).setText("Phone Deep");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The success toast is the only sign that the background save has finished.
        waitFor(() -> a.getString(R.string.save_success_message).equals(ShadowToast.getTextOfLatestToast()));
        try (Cursor c = a.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.MediaColumns.DATA}, MediaStore.MediaColumns.TITLE + "=?", new String[]{"Phone Deep"}, null)) {
            assertTrue(c.moveToFirst());
            File mp3 = new File(c.getString(0));
            Process p = new ProcessBuilder("ffprobe", "-v", "quiet", "-show_entries", "stream=codec_name,sample_rate,channels:format=duration",
                    "-of", "csv=p=0", mp3.getPath()).start();
            String info = new String(p.getInputStream().readAllBytes()).trim();
            // The output must be MP3 at 44100 Hz with 2 channels.
            assertTrue(info, info.startsWith("mp3,44100,2"));
            // the speech, then the music's 2 s tail
            assertTrue(info, Double.parseDouble(info.substring(info.lastIndexOf('\n') + 1)) > 3.0);
        }
        // Text that has been saved becomes the first history chip.
        assertEquals("Hello there, this is your phone", ((Chip) a.historyChips.getChildAt(0)).getText().toString());
    }

    /** Korean text without a chosen voice finds a Korean locale: ICU gives ko the script Kore. */
    @Test
    public void koreanLocaleWritesHangul() {
        assertTrue(TtsManager.localeUsesScript(java.util.Locale.KOREAN, Character.UnicodeScript.HANGUL));
    }

    /**
     * Depth-first search that returns the first EditText under v, or null if there is none.
     */
    private static android.view.View findEdit(android.view.View v) {
        if (v instanceof EditText) return v;
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                android.view.View found = findEdit(g.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
