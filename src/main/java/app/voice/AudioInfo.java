/*
 * Holds decoded audio properties, with the samples kept either in the samples array or in a PCM
 * file that is read on demand. getShortBuffer prefers the array, then a cached mapping, and
 * otherwise maps sourceFile once. It always returns a fresh view, so callers moving their
 * positions never disturb each other.
 */
package app.voice;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.nio.channels.FileChannel;

/**
 * Tells what audio is in input track.
 *
 * <p>Holds decoded PCM audio data and its properties.
 * The PCM payload may be backed either by an in-memory [ShortArray] or
 * by an on-disk PCM file that is memory-mapped into a [ShortBuffer]
 * and cached to avoid re-mmapping on repeated access.
 */
public final class AudioInfo {
    public short[] samples;          // PCM samples (may be null for file-backed mode)
    public int channelCount;
    public int sampleRate;
    public long durationUs;          // duration in microseconds
    public boolean isStereo;         // true if stereo audio
    public File sourceFile;          // optional backing PCM file
    public ShortBuffer cachedBuffer; // cached mapped ShortBuffer to avoid remapping

    public AudioInfo(short[] samples, int channel, int sampleRate, long durationUs, boolean isStereo) {
        this.samples = samples;
        this.channelCount = channel;
        this.sampleRate = sampleRate;
        this.durationUs = durationUs;
        this.isStereo = isStereo;
    }

    public AudioInfo() {}
    /**
     * Create a [ShortBuffer] view over this audio.
     * If this AudioInfo is backed by an in-memory array, a wrapped ShortBuffer is returned.
     * If backed by a file, a memory-mapped ShortBuffer is created and cached on first use.
     *
     * @return a wrapped buffer, a duplicate of the cached view, or an empty buffer.
     */
    public final ShortBuffer getShortBuffer() {
        if (samples != null) {
            // wrap shares the array, so writes through the returned buffer change samples.
            return ShortBuffer.wrap(samples);
        }
        if (cachedBuffer != null) {
            // duplicate shares the content but has its own position and limit.
            return cachedBuffer.duplicate();
        }
        // A missing file is not cached, so a later call tries again.
        if (sourceFile != null && sourceFile.exists()) {
            try {
                FileInputStream fis = new FileInputStream(sourceFile);
                FileChannel fc = fis.getChannel();
                // The whole file is mapped. asShortBuffer below drops an odd trailing byte, so a
                // 10-byte file gives 5 shorts and an 11-byte file also gives 5.
                ByteBuffer mapped = fc.map(FileChannel.MapMode.READ_ONLY, 0, fc.size());
                mapped.order(ByteOrder.LITTLE_ENDIAN);
                cachedBuffer = mapped.asShortBuffer(); // keep mapped buffer alive
                // Closing the stream after mapping leaves the mapping valid until it is garbage
                // collected.
                fis.close();
                return cachedBuffer.duplicate();
            } catch (IOException e) {
                e.printStackTrace();
                return ShortBuffer.allocate(0);
            }
        }
        return ShortBuffer.allocate(0);
    }
}
