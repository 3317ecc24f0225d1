/*
 * Exercises the editor's clipboard under Robolectric. Copy fills the shared static
 * SoundFile.clipboard, the paste button turns the play button into a preview dialog, and paste and
 * cut each finish the editor and reopen it on the edited sound. Because paste and cut hand off to
 * a new activity, reopenAfter waits for the old one to finish and opens the EDIT intent it
 * started. A second test builds the preview dialog by hand and plays an empty file.
 */
package com.zalledex.ringtone;

import static com.zalledex.ringtone.EditorTestSupport.editIntent;
import static com.zalledex.ringtone.EditorTestSupport.open;
import static com.zalledex.ringtone.EditorTestSupport.tone;
import static com.zalledex.ringtone.EditorTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.media.MediaPlayer;

import app.ads.MusicPlayerDialog;
import app.ringtone.AppConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import soundfile.SoundFile;

@RunWith(RobolectricTestRunner.class)
public class EditorClipboardTest {

    /**
     * Markers are stored in pixels, so seconds are converted through the waveform's scale at its
     * current zoom.
     */
    static void select(RingdroidEditActivity a, double start, double end) {
        a.startPosition = a.waveform.secondsToPixels(start);
        a.endPosition = a.waveform.secondsToPixels(end);
    }

    /** Picks a menu item and waits for the editor it reopens on the result. */
    static RingdroidEditActivity reopenAfter(RingdroidEditActivity a, int menuItem) {
        a.onOptionsItemSelected(new RoboMenuItem(menuItem));
        // Paste and cut run in the background and then finish this activity, so finishing shows
        // that the next EDIT intent has been started.
        waitFor(a::isFinishing);
        Intent next = Shadows.shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_EDIT, next.getAction());
        return open(next);
    }

    @Test
    public void copyPastePreviewsThenPastesAndCutRemovesTheSelection() throws Exception {
        // A 12 s mono sine tone at 44100 Hz, so 2 s of it is 88200 samples.
        RingdroidEditActivity a = open(editIntent(tone("clip.mp3", 12, 44100, 1)));
        select(a, 2, 4);
        a.onOptionsItemSelected(new RoboMenuItem(R.id.action_copy));
        // Copy runs asynchronously; clipboard is a static field that outlives any one editor, so
        // the test waits until it is filled and the updating flag is set.
        waitFor(() -> AppConstants.isUpdating && SoundFile.clipboard != null);
        // 2 s at 44100 Hz is 88200 samples; the 2048-sample tolerance allows the selection edges
        // to fall on 1024-sample frame boundaries.
        assertEquals(2 * 44100, SoundFile.clipboard.length, 2 * 1024);
        // Paste mode: play previews the sound with the clipboard pasted at the end marker.
        a.findViewById(R.id.btn_paste).performClick();
        a.playButton.performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof MusicPlayerDialog);
        MusicPlayerDialog preview = (MusicPlayerDialog) ShadowDialog.getLatestDialog();
        // The 12 s sound plus the 2 s clipboard gives a preview of about 14000 ms.
        assertEquals(14000, preview.durationMs, 1000);
        assertTrue(preview.player.isPlaying());
        preview.dismiss();
        RingdroidEditActivity pasted = reopenAfter(a, R.id.action_paste);
        // Frames times 1024 samples over 44100 Hz gives seconds: the 12 s tone plus the 2 s paste
        // comes to about 14 s.
        assertEquals(14.0, pasted.soundFile.getNumFrames() * 1024 / 44100.0, 0.2);
        select(pasted, 0, 10);
        RingdroidEditActivity cut = reopenAfter(pasted, R.id.action_cut);
        // Cutting seconds 0 to 10 of the 14 s sound leaves about 4 s.
        assertEquals(4.0, cut.soundFile.getNumFrames() * 1024 / 44100.0, 0.2);
        // Cut also replaces the clipboard with the 10 s it removed, 441000 samples.
        assertEquals(10 * 44100, SoundFile.clipboard.length, 2 * 1024);
        // A clipboard of another sample rate does not paste.
        RingdroidEditActivity other = open(editIntent(tone("other.mp3", 5, 22050, 1)));
        // This tone is 22050 Hz while the clipboard holds 44100 Hz samples, so paste is refused
        // with a toast.
        other.onOptionsItemSelected(new RoboMenuItem(R.id.action_paste));
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(other.getString(R.string.format_unmatch_error), ShadowToast.getTextOfLatestToast());
        // A refused paste leaves this editor open instead of reopening it.
        assertTrue(!other.isFinishing());
    }

    /** A preview whose file cannot be played says so and can be started again. */
    @Test
    public void previewOfAnUnplayableFileShowsAnError() throws Exception {
        RingdroidEditActivity a = open(editIntent(tone("clip.mp3", 3, 44100, 1)));
        File empty = new File(a.getCacheDir(), "empty.mp3");
        empty.createNewFile();
        MusicPlayerDialog preview = new MusicPlayerDialog(a, R.style.PlayMusicDialogTheme);
        preview.setContentView(R.layout.dialog_musicplayer);
        preview.playButton = preview.requireViewById(R.id.ibPlay);
        // The stopped state is set by hand; the last assertion expects the dialog to fall back to
        // this value after the failed start.
        preview.stoppedState = 2;
        preview.player = new MediaPlayer();
        preview.sourcePath = empty.getPath();
        // The zero-length file cannot be played, so startPlayback shows the play error toast
        // before returning.
        preview.startPlayback();
        assertEquals(a.getString(R.string.play_error), ShadowToast.getTextOfLatestToast());
        assertEquals(preview.stoppedState, preview.state);
    }
}
