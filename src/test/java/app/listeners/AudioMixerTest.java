package app.listeners;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.provider.MediaStore;

import com.zalledex.ringtone.tts.TextToSpeechActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;

import app.emojicompat.TaskRunnable;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class AudioMixerTest {
    private static File make(File dir, String name, String source) throws Exception {
        File f = new File(dir, name);
        new ProcessBuilder("ffmpeg", "-v", "quiet", "-y", "-f", "lavfi", "-i", source, f.getPath()).start().waitFor();
        return f;
    }

    /** Amplitude of the f Hz part of the left channel between two times. */
    private static double tone(short[] lr, double f, double from, double to) {
        double re = 0, im = 0;
        int a = (int) (from * 44100), b = (int) (to * 44100);
        for (int i = a; i < b; i++) {
            re += lr[2 * i] * Math.cos(2 * Math.PI * f * i / 44100);
            im += lr[2 * i] * Math.sin(2 * Math.PI * f * i / 44100);
        }
        return 2 * Math.hypot(re, im) / (b - a);
    }

    private static double quietest10ms(short[] lr, double from, double to) {
        double min = Double.MAX_VALUE;
        for (int w = (int) (from * 44100); w + 441 <= to * 44100; w += 441) {
            double sum = 0;
            for (int i = w; i < w + 441; i++) sum += lr[2 * i] * (double) lr[2 * i];
            min = Math.min(min, Math.sqrt(sum / 441));
        }
        return min;
    }

    /** A decoder output buffer longer than the request is handed out over the next reads, none of it lost. */
    @Test
    public void decoderReadsKeepTheRestOfALongerBuffer() throws Exception {
        File mp3 = make(java.nio.file.Files.createTempDirectory("decoder").toFile(), "mono.mp3", "sine=frequency=440:duration=1");
        StreamingAudioDecoder decoder = new StreamingAudioDecoder();
        decoder.open(mp3);
        long frames = 0;
        for (byte[] pcm; (pcm = decoder.readPcm(1000)) != null; ) {
            frames += pcm.length / 2;
        }
        decoder.release();
        assertEquals(decoder.totalFrames, frames);
    }

    /** A 5.1 file comes out as stereo, one frame per source frame: its front-left tone on the left side only. */
    @Test
    public void sixChannelFramesAreMixedDownToStereo() throws Exception {
        File m4a = make(java.nio.file.Files.createTempDirectory("decoder").toFile(), "surround.m4a",
                "aevalsrc=0.5*sin(2*PI*440*t)|0|0|0|0|0:d=1:s=44100:c=5.1");
        StreamingAudioDecoder decoder = new StreamingAudioDecoder();
        decoder.open(m4a);
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        for (byte[] pcm; (pcm = decoder.readPcm(1000)) != null; ) {
            out.write(pcm);
        }
        decoder.release();
        short[] lr = new short[out.size() / 2];
        ByteBuffer.wrap(out.toByteArray()).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(lr);
        assertEquals(decoder.totalFrames * 2, lr.length, 2);
        assertEquals(0.5 * 32768, tone(lr, 440, 0.2, 0.8), 0.5 * 32768 * 0.1);
        int right = 0;
        for (int i = 1; i < lr.length; i += 2) right = Math.max(right, Math.abs(lr[i]));
        assertTrue(right < 0.02 * 32768);
    }

    /**
     * A 22.05 kHz mono voice (1 s silence, 1 s tone) over 0.25 s of 44.1 kHz music: the music is
     * resampled, loops without gaps, ducks toward 0.3 while the voice speaks, runs 2 s past the voice
     * and fades out over the last 1.5 s; the result is 44.1 kHz stereo MP3.
     */
    @Test
    public void resampleLoopDuckTailAndFade() throws Exception {
        TextToSpeechActivity a = Robolectric.buildActivity(TextToSpeechActivity.class).setup().get();
        File dir = a.getCacheDir();
        File voice = make(dir, "voice.wav", "aevalsrc=if(gte(t\\,1)\\,0.6*sin(2*PI*1000*t)\\,0):d=2:s=22050");
        File music = make(dir, "music.wav", "aevalsrc=0.25*sin(2*PI*200*t):d=0.25:s=44100");
        File out = new File(dir, "mixed.mp3");
        AudioMixer mixer = new AudioMixer();
        mixer.gainEnvelope = 1.0f;
        mixer.limiterGain = 1.0f;
        new TaskRunnable(mixer, new MixOptions(voice, music, 1.0f, 1.0f, true, out, true),
                new TtsSaveCallback(a, "mix rules", "text", null, null, null), 5).run();
        String path;
        try (Cursor c = a.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.MediaColumns.DATA}, MediaStore.MediaColumns.TITLE + "=?", new String[]{"mix rules"}, null)) {
            assertTrue(c.moveToFirst());
            path = c.getString(0);
        }
        Process p = new ProcessBuilder("ffmpeg", "-v", "quiet", "-i", path, "-f", "s16le", "-ar", "44100", "-ac", "2", "-").start();
        byte[] pcm = p.getInputStream().readAllBytes();
        short[] lr = new short[pcm.length / 2];
        ByteBuffer.wrap(pcm).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(lr);
        double seconds = lr.length / 2 / 44100.0;
        assertEquals(4.0, seconds, 0.1);
        double full = tone(lr, 200, 0.1, 0.9);
        assertEquals(0.25 * 32768, full, 0.25 * 32768 * 0.15);
        assertTrue(quietest10ms(lr, 0.1, 0.9) > full * 0.3);
        assertTrue(tone(lr, 1000, 1.2, 1.8) > 0.4 * 32768);
        // the music falls toward 0.3 while the voice speaks (fast envelope), and recovers slowly after it
        double ducked = tone(lr, 200, 1.8, 2.0);
        assertTrue(ducked < 0.6 * full && ducked < tone(lr, 200, 1.2, 1.4));
        double tail = tone(lr, 200, 2.2, 2.4);
        assertEquals(ducked, tail, 0.1 * full);
        // linear fade over the last 1.5 s: 0.47 at 3.3 s, silence at the end
        assertEquals(0.47, tone(lr, 200, 3.25, 3.35) / tail, 0.12);
        assertTrue(tone(lr, 200, 3.8, 3.95) < 0.2 * tail);
    }
}
