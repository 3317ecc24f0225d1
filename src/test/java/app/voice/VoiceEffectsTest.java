/*
 * Checks VoiceEffects.applyEffect, which takes interleaved 16-bit samples, a sample rate, a
 * channel count and an effect. It returns a MultiHolder whose payload is the output ShortBuffer
 * and whose extra is either a spill file or null. samples copies a buffer's remaining samples
 * through a duplicate, so the buffer's own position stays put for later reads. The tests cover
 * reversal, pass-through, the length rules of the tempo and pitch effects, and long output written
 * to a temporary file.
 */
package app.voice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.ShortBuffer;

import app.listeners.MultiHolder;

@RunWith(RobolectricTestRunner.class)
public class VoiceEffectsTest {
    private static short[] samples(ShortBuffer b) {
        short[] out = new short[b.remaining()];
        b.duplicate().get(out);
        return out;
    }

    /** REVERSE turns frames around across chunks, keeps channel order and drops a partial frame; NONE is a read-only view. */
    @Test
    public void reverseAndNone() {
        // 10001 samples make 5000 stereo frames plus one partial frame, which is dropped, leaving
        // 10000. Each sample holds its own index, so the output shows where each value came from.
        // The first output frame is input frame 4999 (9998, 9999), still left before right, and
        // the last is frame 0.
        short[] stereo = new short[2 * 5000 + 1];
        for (int i = 0; i < stereo.length; i++) stereo[i] = (short) i;
        MultiHolder r = VoiceEffects.applyEffect(ShortBuffer.wrap(stereo), 44100, 2, VoiceEffect.REVERSE);
        short[] out = samples((ShortBuffer) r.payload);
        assertEquals(10000, out.length);
        assertArrayEquals(new short[]{9998, 9999, 9996, 9997}, java.util.Arrays.copyOf(out, 4));
        assertArrayEquals(new short[]{0, 1}, java.util.Arrays.copyOfRange(out, 9998, 10000));
        // Output this short stays in memory, so there is no spill file.
        assertNull(r.extra);
        ShortBuffer none = (ShortBuffer) VoiceEffects.applyEffect(ShortBuffer.wrap(stereo), 44100, 2, VoiceEffect.NONE).payload;
        assertTrue(none.isReadOnly());
        assertEquals(stereo.length, none.remaining());
    }

    /** SoundTouch effects run in 4096-frame chunks and the flush keeps the tail: SLOW lengthens, HELIUM keeps the length. */
    @Test
    public void soundTouchEffectsKeepTheirLengthRules() {
        short[] mono = new short[44100];
        // One second of a 220 Hz sine at amplitude 8000.
        for (int i = 0; i < mono.length; i++) mono[i] = (short) (8000 * Math.sin(i * 2 * Math.PI * 220 / 44100));
        int slow = ((ShortBuffer) VoiceEffects.applyEffect(ShortBuffer.wrap(mono), 44100, 1, VoiceEffect.SLOW).payload).remaining();
        int fast = ((ShortBuffer) VoiceEffects.applyEffect(ShortBuffer.wrap(mono), 44100, 1, VoiceEffect.FAST).payload).remaining();
        ShortBuffer helium = (ShortBuffer) VoiceEffects.applyEffect(ShortBuffer.wrap(mono), 44100, 1, VoiceEffect.HELIUM).payload;
        // SLOW must exceed 48510 samples and FAST must stay under 39690. HELIUM must land within
        // 4410 of 44100. A peak above 1000 shows its output is more than silence.
        assertTrue(slow + " " + fast, slow > 44100 * 1.1 && fast < 44100 * 0.9);
        assertEquals(44100, helium.remaining(), 44100 * 0.1);
        int peak = 0;
        for (short s : samples(helium)) peak = Math.max(peak, Math.abs(s));
        assertTrue(peak > 1000);
    }

    /** Output past 2.5M samples spills to a temporary PCM file that reads back whole and is deleted on request. */
    @Test
    public void longOutputSpillsToTempFile() {
        // 2,600,000 mono samples exceed the spill size. Using i % 1000 gives distinct first and
        // last values, 0 and 999, so the reversed ends can be checked.
        short[] big = new short[2_600_000];
        for (int i = 0; i < big.length; i++) big[i] = (short) (i % 1000);
        MultiHolder r = VoiceEffects.applyEffect(ShortBuffer.wrap(big), 44100, 1, VoiceEffect.REVERSE);
        File temp = (File) r.extra;
        assertNotNull(temp);
        assertTrue(temp.exists());
        ShortBuffer out = (ShortBuffer) r.payload;
        assertEquals(big.length, out.remaining());
        assertEquals(big[big.length - 1], out.get(0));
        assertEquals(big[0], out.get(big.length - 1));
        // After deleteTempFile the file is gone, and the payload is not read again afterwards.
        r.deleteTempFile();
        assertTrue(!temp.exists());
    }
}
