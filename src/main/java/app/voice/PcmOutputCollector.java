/*
 * Gathers processed PCM samples from repeated write calls and hands them out as one ShortBuffer
 * from finish. Up to maxPendingSamples samples are held in memory as copied arrays. The first
 * write that would pass that count moves every pending chunk to a temp file, and all later writes
 * append to that file as little-endian 16-bit values. Call write as often as needed, then finish
 * once, then release.
 */
package app.voice;

import android.util.Log;

import java.io.IOException;

import app.listeners.MultiHolder;

/**
 * Collects processed PCM output in memory (for moderate durations) and spills to a temp file
 * if the output would exceed a fixed threshold.
 */
public final class PcmOutputCollector {
    /**
     * Parallel lists: pendingSizes.get(i) is the number of valid samples in pendingChunks.get(i).
     */
    public final java.util.ArrayList<short[]> pendingChunks = new java.util.ArrayList<>();
    public final java.util.ArrayList<Integer> pendingSizes = new java.util.ArrayList<>();
    public int totalSamples = 0;
    public boolean spilledToDisk = false;
    /**
     * Evaluates to 2,500,000 samples, about 5 MB of 16-bit data.
     */
    public final int maxPendingSamples = Math.max(2_500_000, 1);
    public java.io.File tempFile;
    public java.io.RandomAccessFile tempRaf;
    public java.nio.channels.FileChannel tempChannel;
    public java.nio.ByteBuffer byteBuffer;
    public java.nio.ShortBuffer shortView;
/**
 * Append processed samples.
 * @param samples samples to append
 * @param count number of valid samples in the array
 */
    public final void write(short[] samples, int count) throws IOException {
        if (count <= 0) return;
        long newTotal = (long) totalSamples + (long) count;
        // Past 300,000,000 samples the call throws OutOfMemoryError, leaving totalSamples
        // unchanged; the sum is a long, so it cannot wrap first.
        if (newTotal > 300000000L) {
            throw new OutOfMemoryError("Exceeded maximum output samples");
        }

        if (spilledToDisk) {
            writeChunk(samples, count);
        }else{
        // Example: with 2,400,000 samples held, a 100,000-sample write stays in memory, but a
        // 200,000-sample write reaches 2,600,000 and spills to disk.
        if (newTotal <= maxPendingSamples) {
            // The samples are copied because the caller may reuse its array after write returns.
            short[] copy = new short[count];
            System.arraycopy(samples, 0, copy, 0, count);
            pendingChunks.add(copy);
            pendingSizes.add(count);
        }else
        {
            // If this chunk will cause spilled then create temp raf early (if not already)
            if (!spilledToDisk) {
                tempFile = java.io.File.createTempFile("voice_changer_temp_processed_", ".pcm");
                tempRaf = new java.io.RandomAccessFile(tempFile, "rw");
                tempChannel = tempRaf.getChannel();
                // dump pending to temp file and clear memory
                for (int i = 0; i < pendingChunks.size(); ++i) {
                    short[] chunk = pendingChunks.get(i);
                    writeChunk(chunk, pendingSizes.get(i));
                }
                pendingChunks.clear();
                pendingSizes.clear();
                spilledToDisk = true;
            }
            // now write incoming chunk to disk
            writeChunk(samples, count);
        }
        }
        totalSamples += count;
    }

    public final MultiHolder finish() throws IOException {
        final int total = totalSamples;
        if (total <= 0) return new MultiHolder(15, java.nio.ShortBuffer.allocate(0), null);

        if (spilledToDisk) {
            // ensure channel flushed
            tempChannel.force(false);
            tempChannel.position(0);
            // Maps exactly totalSamples * 2 bytes, computed as a long. The mapping stays readable
            // after the channel and file are closed below.
            java.nio.MappedByteBuffer mapped = tempChannel.map(java.nio.channels.FileChannel.MapMode.READ_ONLY, 0, total * 2L);
            mapped.order(java.nio.ByteOrder.LITTLE_ENDIAN);
            java.nio.ShortBuffer sb = mapped.asShortBuffer();
            // close the RandomAccessFile but keep mapping valid (MappedByteBuffer will remain valid)
            try { if (tempChannel != null) tempChannel.close(); } catch (IOException ignore) {}
            try { if (tempRaf != null) tempRaf.close(); } catch (IOException ignore) {}
            byteBuffer = null;
            shortView = null;
            // the temp file is handed over together with the mapped samples
            return new MultiHolder(15, sb, tempFile);
        } else {
            java.nio.ShortBuffer sb = java.nio.ShortBuffer.allocate(total);
            for (int i = 0; i < pendingChunks.size(); ++i) {
                short[] chunk = pendingChunks.get(i);
                sb.put(chunk, 0, pendingSizes.get(i));
            }
            sb.flip();
            return new MultiHolder(15, sb, null);
        }
    }

    /**
     * Closes the channel and file and deletes the temp file, including one already handed out by
     * finish. A failed delete is only logged.
     */
    public final void release() {
        try { if (tempChannel != null) tempChannel.close(); } catch (IOException ignore) {}
        try { if (tempRaf != null) tempRaf.close(); } catch (IOException ignore) {}
        byteBuffer = null;
        shortView = null;
        if (tempFile != null && tempFile.exists()) {
            if (!tempFile.delete()) {
                Log.w("VoiceEffectProcessor", "Failed to delete temp collector file: " + tempFile.getAbsolutePath());
            }
        }
    }

    public final void writeChunk(short[] samples, int count) throws IOException {
        // Without a channel the samples are not written and the method just returns.
        if (tempChannel == null) {
            Log.w("VoiceEffectProcessor", "Channel not initialized");
            return;
        }
        int requiredBytes = Math.max(0, count) * 2;
        // The staging buffer is reused and only regrown when a chunk needs more bytes. Example: a
        // count of 1000 needs 2000 bytes, so 8192 bytes, or 4096 shorts, are allocated.
        if (byteBuffer == null || byteBuffer.capacity() < requiredBytes || shortView == null) {
            int newCap = Math.max(requiredBytes, 8192);
            if ((newCap & 1) != 0) newCap = newCap + 1;
            // The byte order is set before asShortBuffer, so the view writes little-endian shorts
            // into the byte buffer.
            byteBuffer = java.nio.ByteBuffer.allocate(newCap).order(java.nio.ByteOrder.LITTLE_ENDIAN);
            shortView = byteBuffer.asShortBuffer();
        }
        java.nio.ShortBuffer sv = shortView;
        sv.clear();
        sv.limit(count);
        sv.put(samples, 0, count);
        java.nio.ByteBuffer bb = byteBuffer;
        // The short view shares its bytes with byteBuffer, so position 0 with a limit of count * 2
        // exposes exactly the samples just put.
        bb.position(0);
        bb.limit(count * 2);
        // A channel write may take fewer bytes than remain, which is why it loops.
        while (bb.hasRemaining()) {
            tempChannel.write(bb);
        }
    }
}
