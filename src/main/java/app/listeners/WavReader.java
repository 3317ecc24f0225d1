/*
 * Parses the RIFF/WAVE chunk list to find the format and sample data, and returns the open file
 * positioned at the first sample, along with the data bounds and frame size. Only uncompressed
 * 16-bit PCM with a positive rate and channel count is accepted; anything else throws and the file
 * is closed. The caller then reads and seeks the file directly and must close it through close.
 * Chunk fields are decoded by little-endian helpers that throw EOFException on short input.
 */
package app.listeners;

import java.io.Closeable;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;

/**
 * Minimal WAV reader that seeks directly to PCM data for random access.
 * Only supports 16-bit little-endian PCM ("fmt " with audioFormat=1, bitsPerSample=16).
 */
public final class WavReader implements Closeable {

    /**
     * Owned by this reader. Its file pointer is shared state that the caller moves by reading and
     * seeking.
     */
    public final RandomAccessFile file;

    public final long dataStart;

    /**
     * Computed as dataStart plus the declared data chunk size.
     */
    public final long dataEnd; // exclusive

    public final int sampleRate;

    public final int channels;

    /**
     * For example, stereo gives 4 bytes per frame.
     */
    public final int frameSize; // bytes per frame for 16-bit PCM = channels * 2

    public WavReader(RandomAccessFile file, long dataStart, long dataEnd, int sampleRate, int channels, int frameSize) {
        this.file = file;
        this.dataStart = dataStart;
        this.dataEnd = dataEnd;
        this.sampleRate = sampleRate;
        this.channels = channels;
        this.frameSize = frameSize;
    }

    /** Open a WAV file and locate the data chunk. Throws IOException if not a supported PCM16 WAV. */
    public static WavReader open(File f) throws IOException {
        RandomAccessFile raf = new RandomAccessFile(f, "r");
        try {
            // Validate RIFF header
            String tag = readFourCc(raf);
            if (!"RIFF".equals(tag)) throw new IOException("Not a RIFF file");
            long riffSize = readU32(raf); // not strictly needed
            tag = readFourCc(raf);
            if (!"WAVE".equals(tag)) throw new IOException("Not a WAVE file");

            int fmtAudioFormat = 0;
            int fmtChannels = 0;
            int fmtSampleRate = 0;
            int fmtBitsPerSample = 0;

            long dataStart = -1L;
            long dataSize = -1L;

            boolean haveFmt = false;
            boolean haveData = false;

            // Parse chunks until both fmt and data are found
            while (raf.getFilePointer() + 8 <= raf.length()) {
                String chunkId;
                long chunkSize;
                try {
                    chunkId = readFourCc(raf);
                } catch (EOFException eof) {
                    break;
                }
                chunkSize = readU32(raf);
                long chunkDataPos = raf.getFilePointer();
                if ("fmt ".equals(chunkId)) {
                    int audioFormat = readU16(raf);
                    int numChannels = readU16(raf);
                    int sampleRate = (int) readU32(raf);
                    long byteRate = readU32(raf);
                    int blockAlign = readU16(raf);
                    int bitsPerSample = readU16(raf);

                    // Skip any extra fmt bytes if chunkSize > 16
                    long consumed = 2 + 2 + 4 + 4 + 2 + 2; // 16 bytes
                    // An extended fmt chunk is skipped past. For example, chunkSize 18 skips 2
                    // extra bytes.
                    long remaining = chunkSize - consumed;
                    if (remaining > 0) raf.seek(raf.getFilePointer() + remaining);

                    fmtAudioFormat = audioFormat;
                    fmtChannels = numChannels;
                    fmtSampleRate = sampleRate;
                    fmtBitsPerSample = bitsPerSample;
                    haveFmt = true;
                } else if ("data".equals(chunkId)) {
                    dataStart = chunkDataPos;
                    dataSize = chunkSize;
                    haveData = true;
                    // Jump pointer to end of data chunk to keep parsing following chunks
                    raf.seek(dataStart + dataSize);
                } else {
                    // Skip unknown chunk
                    raf.seek(chunkDataPos + chunkSize);
                }
                // Chunks are word aligned: pad byte if chunkSize is odd
                if ((chunkSize & 1L) == 1L && raf.getFilePointer() < raf.length()) {
                    raf.seek(raf.getFilePointer() + 1);
                }
                if (haveFmt && haveData) break;
            }

            if (!haveFmt || !haveData) throw new IOException("Invalid WAV file: missing fmt or data chunk");
            if (fmtAudioFormat != 1) throw new IOException("Unsupported WAV audio format: " + fmtAudioFormat); // PCM only
            if (fmtBitsPerSample != 16) throw new IOException("Unsupported WAV bitsPerSample: " + fmtBitsPerSample); // 16-bit only
            if (fmtChannels <= 0 || fmtSampleRate <= 0) throw new IOException("Invalid WAV fmt: sampleRate=" + fmtSampleRate + ", channels=" + fmtChannels);

            // For example, 2 channels give a frame size of 4, and 176400 data bytes hold 44100
            // frames.
            int frameSize = fmtChannels * 2;
            long totalFrames = dataSize / frameSize;

            // Position to the start of PCM data for immediate random access
            raf.seek(dataStart);
            return new WavReader(raf, dataStart, dataStart + dataSize, fmtSampleRate, fmtChannels, frameSize);
        } catch (IOException e) {
            try {
                // Closes the file on any IOException so a rejected file does not keep its handle
                // open, then rethrows the original error.
                raf.close();
            } catch (IOException ignore) {
            }
            throw e;
        }
    }

    public static String readFourCc(RandomAccessFile raf) throws IOException {
        byte[] b = new byte[4];
        // A short read raises EOFException, which the chunk loop in open catches to stop scanning.
        if (raf.read(b) != 4) throw new EOFException("Unexpected EOF reading FourCC");
        return new String(b, StandardCharsets.US_ASCII);
    }

    public static int readU16(RandomAccessFile raf) throws IOException {
        int b0 = raf.read();
        int b1 = raf.read();
        if ((b0 | b1) < 0) throw new EOFException("Unexpected EOF reading u16");
        // Low byte first. For example, 0x44 then 0xAC gives 0xAC44, which is 44100.
        return (b1 << 8) | (b0 & 0xFF);
    }

    public static long readU32(RandomAccessFile raf) throws IOException {
        long b0 = raf.read();
        long b1 = raf.read();
        long b2 = raf.read();
        long b3 = raf.read();
        if ((b0 | b1 | b2 | b3) < 0) throw new EOFException("Unexpected EOF reading u32");
        // Assembled as a long, so sizes of 2^31 bytes or more stay positive. An end-of-file -1
        // from any read makes the OR negative.
        return (b3 << 24) | (b2 << 16) | (b1 << 8) | (b0);
    }

    /** Close the underlying file. */
    @Override
    public final void close() throws IOException {
        file.close();
    }
}
