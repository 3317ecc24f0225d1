/*
 * Collects 16-bit samples in an in-memory array of 1,000,000 and, once an append would overflow
 * it, moves them to a temporary raw file and streams every later sample there. writeTo emits the
 * collected samples as little-endian bytes from whichever store is active, and release closes and
 * deletes the temporary file.
 */
package app.listeners;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class PcmBuffer {
    public final String tempDir;
    public short[] buffer;
    /**
     * sampleCount counts samples in the in-memory array, while totalSamples counts every appended
     * sample wherever it went.
     */
    public int sampleCount = 0;
    public int totalSamples = 0;
    public File tempFile;
    public FileOutputStream tempStream;

    public PcmBuffer(String tempDir) {
        this.tempDir = tempDir;
        this.buffer = new short[1000000];
    }

    public final void append(short[] samples, int count) throws IOException {
        // Once spilled, every later append goes straight to the file.
        if (tempStream != null) {
            writeShorts(samples, count);
        } else if (sampleCount + count > 1000000) {
            // In-memory buffer is full: spill everything to a temp file
            String tempFileName = "tts_effect_temp_" + System.currentTimeMillis() + ".raw";
            tempFile = new File(tempDir, tempFileName);
            tempStream = new FileOutputStream(tempFile);
            if (sampleCount > 0) {
                writeShorts(buffer, sampleCount);
                buffer = null;
            }
            writeShorts(samples, count);
        } else {
            // Copies count samples from the start of samples, so count must not exceed
            // samples.length.
            System.arraycopy(samples, 0, buffer, sampleCount, count);
            sampleCount += count;
        }
        totalSamples += count;
    }

    public final void release() {
        if (tempStream != null) {
            try {
                tempStream.close();
            } catch (IOException ignored) {
            }
        }
        // A failed delete is only logged, and release never throws.
        if (tempFile != null && tempFile.exists() && !tempFile.delete()) {
            Log.w("TtsVoiceEffectStage", "Failed to delete temp collector file");
        }
        buffer = null;
    }

    public final void writeTo(FileOutputStream out) throws IOException {
        // The stream is closed and cleared before the file is copied to out in 8 KB chunks.
        if (tempStream != null) {
            tempStream.close();
            tempStream = null;
            try (FileInputStream fis = new FileInputStream(tempFile)) {
                byte[] copyBuf = new byte[8192];
                int bytesRead;
                while ((bytesRead = fis.read(copyBuf)) != -1) {
                    out.write(copyBuf, 0, bytesRead);
                }
            }
        } else if (sampleCount > 0) {
            byte[] bytes = new byte[sampleCount * 2];
            // Uses the same little-endian layout as writeShorts, so both stores produce identical
            // bytes.
            ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().put(buffer, 0, sampleCount);
            out.write(bytes);
        }
    }

    public final void writeShorts(short[] data, int count) throws IOException {
        // Needs tempStream to be open; count samples become count * 2 little-endian bytes.
        byte[] bytes = new byte[count * 2];
        ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().put(data, 0, count);
        tempStream.write(bytes);
    }
}
