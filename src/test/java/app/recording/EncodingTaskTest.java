/*
 * Runs the recording service against a fake microphone to check its gain, its level meter and its
 * handling of read errors. start sends an ACTION_START intent with an output path in the cache, a
 * channel count and a gain, then creates the service and delivers the command. level writes a
 * three-second square wave with ffmpeg and sets it as HostAudio's microphone input. It then waits
 * for the service's static amplitude to become non-zero, stops the take and waits on the static
 * finished latch. These two statics are how the service's results reach the test.
 */
package app.recording;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.AudioRecord;

import androidx.test.core.app.ApplicationProvider;

import com.zalledex.ringtone.host.HostAudio;
import com.zalledex.ringtone.myrecorder.RecorderService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAudioRecord;

import java.io.File;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class EncodingTaskTest {
    private final Application app = ApplicationProvider.getApplicationContext();

    private ServiceController<RecorderService> start(int channels, float gain) {
        Intent start = new Intent(app, RecorderService.class).putExtra("action_type", RecorderService.ACTION_START)
                .putExtra("file_path", new File(app.getCacheDir(), "take.mp3").getPath()).putExtra("channels", channels).putExtra("gain", gain);
        // startCommand(0, 1) delivers the intent with no flags and start id 1.
        return Robolectric.buildService(RecorderService.class, start).create().startCommand(0, 1);
    }

    /** The level a take is metered at while recording; the microphone plays a +-8192 square wave on the left channel. */
    private float level(int channels, float gain) throws Exception {
        File wav = new File(app.getCacheDir(), "square" + channels + ".wav");
        // An amplitude of 0.25 of full scale is 8192, and sgn turns the sine into a square wave,
        // so every sample is +8192 or -8192 and the mean of |sample| is 8192. The 0.1 phase keeps
        // every sample point off a zero crossing. For two channels the right channel is silent.
        new ProcessBuilder("ffmpeg", "-v", "quiet", "-y", "-f", "lavfi", "-i", "aevalsrc=0.25*sgn(sin(2*PI*441*t+0.1))" + (channels == 2 ? "|0" : "")
                + ":s=44100:d=3", "-c:a", "pcm_s16le", wav.getPath()).start().waitFor();
        HostAudio.microphone(wav);
        ServiceController<RecorderService> service = start(channels, gain);
        // Polls up to 200 times at 20 ms intervals, about 4 s, for the first meter reading.
        for (int i = 0; i < 200 && RecorderService.amplitude == 0; i++) Thread.sleep(20);
        float level = RecorderService.amplitude;
        service.get().stopRecording();
        RecorderService.finished.await(5, TimeUnit.SECONDS);
        return level;
    }

    /** The gain scales each sample and clamps it to 16 bits; the meter reads the mean |sample| x 8 of the left channel after the gain. */
    @Test
    public void gainAndAmplitude() throws Exception {
        // With the meter at mean |sample| x 8: gain 1 gives 8192 x 8 = 65536, and gain 2 gives
        // 16384 x 8. Gain 5 gives 40960, which clamps to 32767. Stereo at gain 2 matches mono
        // because only the left channel is metered.
        assertEquals(8192 * 8, level(1, 1f), 0);
        assertEquals(16384 * 8, level(1, 2f), 0);
        assertEquals(32767 * 8, level(1, 5f), 0);
        assertEquals(16384 * 8, level(2, 2f), 0);
    }

    /** A microphone read error (not while stopping) broadcasts error 2 and stops the service. */
    @Test
    public void readErrorStopsTheService() throws Exception {
        // Every read returns ERROR_BAD_VALUE, a negative code, so the recording fails on its first
        // read.
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] buf, int off, int size, boolean blocking) {
                return AudioRecord.ERROR_BAD_VALUE;
            }
        });
        start(1, 1f);
        assertTrue(RecorderService.finished.await(2, TimeUnit.SECONDS));
        assertFalse(RecorderService.isRecording());
        // The error broadcast is the first broadcast sent, and it carries error_code 2.
        Intent error = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals(RecorderService.ACTION_ERROR, error.getAction());
        assertEquals(2, error.getIntExtra("error_code", 0));
    }
}
