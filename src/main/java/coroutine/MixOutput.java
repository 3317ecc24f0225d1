/*
 * The MP3 output of one text-to-speech mix. open starts the LAME encoder (stereo, 44.1 kHz, the
 * format AudioMixer produces) and opens the file; AudioMixer encodes each batch into buffer and
 * writes it to output while active is set; finish flushes the encoder's last frames; release
 * closes the encoder and the file and may be called after a failure at any step.
 */
package coroutine;

import com.zalledex.ringtone.myrecorder.Lame;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public final class MixOutput {
    public boolean active;
    public byte[] buffer;
    public FileOutputStream output;

    public final void open(File file) throws IOException {
        // LAME asks for 1.25 x samples + 7200 bytes; 16384 frames covers a batch resampled up
        // from 8 kHz.
        buffer = new byte[(int) (1.25 * 16384) + 7200];
        output = new FileOutputStream(file);
        // 128 kbit/s, joint stereo (mode 1), quality 2, VBR off.
        int result = Lame.initEncoder(2, 44100, 128, 1, 2.0f, 0);
        if (result < 0) {
            throw new IOException("LAME encoder init failed: " + result);
        }
        active = true;
    }

    public final void finish() throws IOException {
        if (!active) {
            return;
        }
        int flushed = Lame.flushEncoder(buffer, buffer.length);
        if (flushed > 0) {
            output.write(buffer, 0, flushed);
        }
        output.flush();
    }

    public final void release() {
        if (active) {
            Lame.closeEncoder();
            active = false;
        }
        if (output != null) {
            try {
                output.close();
            } catch (IOException ignored) {
            }
            output = null;
        }
    }
}
