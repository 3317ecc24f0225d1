/*
 * Exercises the editor screen's selection and playback. The tests cover opening and decoding a
 * file, the default selection chosen from its length, zoom and scrolling, typed times, the plus
 * and minus buttons, marker drags, marking the end at the play position, reset, and playing in
 * trim and middle modes. Times are compared in seconds through the waveform's pixel conversion, so
 * the checks hold at any zoom.
 */
package com.zalledex.ringtone;

import static com.zalledex.ringtone.EditorTestSupport.editIntent;
import static com.zalledex.ringtone.EditorTestSupport.open;
import static com.zalledex.ringtone.EditorTestSupport.tone;
import static com.zalledex.ringtone.EditorTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class RingdroidEditActivityTest {

    @Test
    public void opensDecodesShowsWaveformAndZooms() throws Exception {
        // An outside app's EDIT with a file URI (content pick flag left at its default).
        File wav = tone("tone.wav", 60, 22050, 2);
        // A plain EDIT intent with only a file URI, without the extras the main screen adds.
        RingdroidEditActivity a = open(new Intent(Intent.ACTION_EDIT, Uri.fromFile(wav)));
        assertEquals(wav.getPath(), a.filename);
        assertTrue(a.infoText.getText().toString().startsWith("WAV, 22050 Hz, 2 ch, 60.0"));
        assertTrue(a.waveform.hasWaveform);
        // Over 30 s: 15 to 30 s is selected.
        assertEquals(15.0, Double.parseDouble(a.startText.getText().toString()), 0.1);
        assertEquals(30.0, Double.parseDouble(a.endText.getText().toString()), 0.1);
        // Zooming in doubles the pixels per second, so maxPosition doubles (within 2 px) while the
        // start marker stays at 15 s.
        int max = a.maxPosition;
        a.zoomInButton.performClick();
        assertEquals(2 * max, a.maxPosition, 2);
        assertEquals(15.0, a.waveform.pixelsToSeconds(a.startPosition), 0.1);
        int offset = a.offsetX;
        // Dragging from x 300 to x 100 scrolls 200 px further into the sound, so offsetX grows by
        // the 200 px difference.
        a.waveformTouchStart(300);
        a.waveformTouchMove(100);
        assertEquals(offset + 200, a.offsetX);
    }

    @Test
    public void selectionByTypingButtonsMarkersPlayPositionAndReset() throws Exception {
        RingdroidEditActivity a = open(editIntent(tone("sel.mp3", 40, 44100, 1)));
        // 40 s is over 30 s, so the default start is 15 s.
        assertEquals("15.00", a.startText.getText().toString());
        a.startText.requestFocus();
        Thread.sleep(60);
        a.startText.setText("2.5");
        // Typing into the focused start field moves the start marker to 2.5 s, within 0.03 s.
        assertEquals(2.5, a.waveform.pixelsToSeconds(a.startPosition), 0.03);
        a.findViewById(R.id.start_plus).performClick();
        a.findViewById(R.id.end_minus).performClick();
        // start_plus adds 0.01 s (2.50 to 2.51) and end_minus takes 0.01 s off the 30.00 end.
        assertEquals("2.51", a.startText.getText().toString());
        assertEquals(29.99, a.waveform.pixelsToSeconds(a.endPosition), 0.03);
        // Drag the end marker 20 px to the left.
        int end = a.endPosition;
        // The events use the marker's own coordinates; moving x from 100 to 80 is a 20 px drag to
        // the left.
        a.endMarker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 5, 0));
        a.endMarker.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 80, 5, 0));
        a.endMarker.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 80, 5, 0));
        assertEquals(end - 20, a.endPosition);
        // Mark the end at the play position: it stops playback there.
        a.playButton.performClick();
        // Playback starts at the 2.51 s start marker, so one second of looper time brings it near
        // 3.5 s, where the end is then marked.
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        assertTrue(a.isPlaying);
        a.findViewById(R.id.mark_end).performClick();
        assertFalse(a.isPlaying);
        assertEquals(3.5, a.waveform.pixelsToSeconds(a.endPosition), 0.1);
        a.startText.clearFocus();
        // Reset restores the default 15 to 30 s selection.
        a.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(R.id.action_reset));
        assertEquals(15.0, a.waveform.pixelsToSeconds(a.startPosition), 0.03);
        assertEquals(30.0, a.waveform.pixelsToSeconds(a.endPosition), 0.03);
    }

    @Test
    public void quickTypingStillAppliesTheLastText() throws Exception {
        RingdroidEditActivity a = open(editIntent(tone("typing.mp3", 40, 44100, 1)));
        a.startText.requestFocus();
        Thread.sleep(60);
        // The second text replaces the first at once; after the pauses and 60 ms of looper time
        // the marker must show 2.5, not 2.
        a.startText.setText("2");
        a.startText.setText("2.5");
        Thread.sleep(60);
        ShadowLooper.idleMainLooper(60, TimeUnit.MILLISECONDS);
        assertEquals(2.5, a.waveform.pixelsToSeconds(a.startPosition), 0.03);
    }

    @Test
    public void nudgeButtonsKeepWorkingWithACommaDecimalLocale() throws Exception {
        Locale locale = Locale.getDefault();
        // The German locale writes decimals with a comma; the start field must still show a dot
        // after the buttons update it.
        Locale.setDefault(Locale.GERMANY);
        try {
            RingdroidEditActivity a = open(editIntent(tone("comma.mp3", 40, 44100, 1)));
            a.findViewById(R.id.start_plus).performClick();
            a.findViewById(R.id.start_plus).performClick();
            // Two clicks of 0.01 s each from 15.00.
            assertEquals("15.02", a.startText.getText().toString());
        } finally {
            // The default locale is global to the JVM, so it is restored even when an assertion
            // fails.
            Locale.setDefault(locale);
        }
    }

    @Test
    public void playsSelectionInTrimModeAndTheOutsidePartsInMiddleMode() throws Exception {
        RingdroidEditActivity a = open(editIntent(tone("play.mp3", 25, 44100, 1)));
        // 25 s: 10 to 25 s is selected.
        a.playButton.performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(a.isPlaying);
        assertEquals(10000, a.playStartMs, 30);
        assertEquals(25000, a.playEndMs, 30);
        a.playButton.performClick();
        assertFalse(a.isPlaying);
        a.findViewById(R.id.btn_middle).performClick();
        a.endText.setText("");
        // With the selection now 10 to 12 s, middle mode plays 0 to 10 s and then 12 s to the end.
        a.endPosition = a.waveform.secondsToPixels(12);
        a.playButton.performClick();
        ShadowLooper.idleMainLooper();
        // playModeState 1 goes with the part before the selection and 2 with the part after it, as
        // the checks below show.
        assertEquals(1, a.playModeState);
        assertEquals(0, a.playStartMs);
        assertEquals(10000, a.playEndMs, 30);
        // 10.5 s of looper time, with the screen drawn every 20 ms, passes the 10 s end of the
        // first part.
        EditorTestSupport.frames(a, 10500);
        // The part before the selection ended; the part after it plays.
        assertEquals(2, a.playModeState);
        assertTrue(a.isPlaying);
        // The second part starts at the selection end, 12 s.
        assertEquals(12000, a.playStartMs, 30);
    }
}
