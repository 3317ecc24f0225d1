/*
 * Checks that a fade-in and a volume set in the fade dialog reach the saved file. It selects the
 * first 6 s of a 12 s tone, applies a 2 s fade-in at volume 10, saves, and compares the saved
 * file's per-frame gains with those of the source.
 */
package com.zalledex.ringtone;

import static com.zalledex.ringtone.EditorTestSupport.editIntent;
import static com.zalledex.ringtone.EditorTestSupport.open;
import static com.zalledex.ringtone.EditorTestSupport.tone;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.AutoCompleteTextView;

import com.google.android.material.slider.Slider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import soundfile.SoundFile;

@RunWith(RobolectricTestRunner.class)
public class EditorFadeTest {

    @Test
    public void fadeInAndVolumeAreAppliedWhenSaving() throws Exception {
        RingdroidEditActivity a = open(editIntent(tone("fade.mp3", 12, 44100, 1)));
        a.startPosition = 0;
        // A selection of 0 to 6 s, so the saved file should be about 6 s long.
        a.endPosition = a.waveform.secondsToPixels(6);
        a.onOptionsItemSelected(new RoboMenuItem(R.id.action_fade));
        Dialog fade = a.fadeDialog;
        ((AutoCompleteTextView) fade.findViewById(R.id.spFadeIn)).setText("2 s", false);
        ((Slider) fade.findViewById(R.id.sbVolume)).setValue(10);
        // The positive button applies the fade and volume to the loaded sound, which marks it
        // edited.
        a.fadeDialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertTrue(a.soundFile.isEdited());
        EditorSaveTest.save(a, "Faded", 0);
        SoundFile saved = SoundFile.load(a.saveFilePath, null);
        int[] gains = saved.getFrameGains();
        int[] source = a.soundFile.getFrameGains();
        // Frames per second: 44100 / 1024 is 43 in integer division, used below as the frame index
        // for 1 s, 2 s and 4 s.
        int second = 44100 / 1024;
        assertEquals(6.0, saved.getNumFrames() / (double) second, 0.3);
        // Rising over the first 2 s, then twice the source level.
        assertTrue(gains[2] < source[2] / 4);
        // 1 s falls inside the 2 s fade, so its gain stays below the gain at 2 s.
        assertTrue(gains[second] < gains[2 * second]);
        // At 4 s the fade is over; the allowed error is 20% of the source gain.
        assertEquals(2.0 * source[4 * second], gains[4 * second], source[4 * second] * 0.2);
    }
}
