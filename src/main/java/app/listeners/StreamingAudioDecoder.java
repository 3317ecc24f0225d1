/*
 * Decodes an audio file into interleaved little-endian 16-bit PCM, handed out in chunks on demand.
 * open picks one of two paths. WAV files that WavReader accepts are read raw from the file;
 * everything else goes through a MediaExtractor feeding a MediaCodec decoder. readPcm returns up
 * to the requested number of frames per call, converting float, 32-bit or 8-bit decoder output to
 * 16-bit, and it guesses the encoding and the mono/stereo layout when the decoder does not report
 * them. pcmEncoding, channelCount and channelCountLocked are shared by open, readPcm and
 * updateChannelCount, and the first channel count that gets locked wins. Call open first, rewind
 * to restart, and release to free the codec, extractor and file.
 */
package app.listeners;

import android.media.AudioFormat;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.util.Log;

import logging.CoroutineLog;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.ThreadLocalRandom;

/**
 * Streaming audio decoder that decodes audio file frame by frame.
 * Supports both MediaCodec and WavReader (WAV) for decoding.
 */
public final class StreamingAudioDecoder {

    /**
     * Set only on the MediaCodec path and stays null on the WAV path; readPcm pulls compressed
     * samples from it to feed the codec.
     */
    public MediaExtractor extractor;

    /**
     * Null on the WAV path and when open finds no audio track; readPcm returns null at once when
     * both this and wavReader are null.
     */
    public MediaCodec codec;

    /**
     * Sample rate and channel count exposed to callers. It is replaced with a new instance rather
     * than mutated whenever a channel count is locked or the decoder changes its output format.
     */
    public AudioFormatInfo format;

    /**
     * Once true, readPcm returns null on every call until rewind clears it.
     */
    public boolean endOfStream = false;

    /**
     * On the WAV path this is data bytes divided by frame size. On the codec path it is derived
     * from the container duration and left unchanged when no duration is given.
     */
    public long totalFrames;

    // Pre-allocated buffers to reduce allocations (GC pressure)
    public ByteBuffer outputBuffer;

    /**
     * Staging array for the 16-bit copy path. It is grown to at least 8192 bytes and reused across
     * calls.
     */
    public byte[] scratch;

    // Optional WAV reader for faster random-access or sequential file reads.
    public WavReader wavReader;

    // Cached PCM encoding (ENCODING_PCM_*) when available; -1 while unknown.
    public int pcmEncoding = -1;

    /**
     * True when the 16-bit output request was written into the decoder's input format without an
     * exception. The encoding heuristic then classifies every non-float buffer as 16-bit.
     */
    public boolean pcmEncodingSet = false;

    // Detected/effective channel count (1=mono, 2=stereo).
    public int channelCount = 0;

    /**
     * Once true, neither updateChannelCount nor the float channel heuristic changes channelCount,
     * and an output format change keeps it.
     */
    public boolean channelCountLocked = false;

    // True once the end-of-stream input buffer has been queued; cleared by rewind.
    private boolean inputEosQueued = false;

    // Left and right sums of the frame being mixed down by putSample.
    private final int[] downmix = new int[2];

    // Output buffer still holding frames beyond the last request; -1 when none.
    private int pendingOutIndex = -1;
    private MediaCodec.BufferInfo pendingInfo;

    public final void open(File file) throws IOException {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        // Takes the text after the last dot, lowercased, so "Clip.WAVE" gives "wave". A name
        // without a dot gives an empty extension and goes straight to the MediaCodec path.
        String ext = dot >= 0 ? name.substring(dot + 1).toLowerCase() : "";

        // Prefer WAV reader for .wav/.wave files; fallback to MediaCodec if parse fails.
        if ("wav".equals(ext) || "wave".equals(ext)) {
            try {
                // WavReader.open throws for anything that is not a PCM16 WAV, which lands in the
                // catch and falls through to the extractor path.
                WavReader reader = WavReader.open(file);
                wavReader = reader;

                long bytes = Math.max(0L, reader.dataEnd - reader.dataStart);
                // For example, 176400 data bytes at stereo frame size 4 give 44100 frames.
                long frames = bytes /reader.frameSize;

                format = new AudioFormatInfo(reader.sampleRate, reader.channels);
                // WavReader only accepts 16-bit PCM, so the encoding is known. Locking the channel
                // count keeps every heuristic in readPcm from running on this path.
                pcmEncoding = AudioFormat.ENCODING_PCM_16BIT;
                channelCount = reader.channels;
                channelCountLocked = true;
                totalFrames = frames;
                endOfStream = false;
                Log.d("StreamingAudioDecoder", "WAV reader initialized: "+format+", totalFrames="+totalFrames);
                return;
            }
            catch (IOException e) {
                // Keep behavior correct even for unusual WAV files; use MediaCodec path instead.
                Log.w("StreamingAudioDecoder", "WAV reader init failed, falling back to MediaCodec", e);
                // Makes sure readPcm takes the codec path for this file.
                wavReader = null;
            }
        }

        extractor = new MediaExtractor();
        // An IOException from the extractor propagates to the caller.
        extractor.setDataSource(file.getAbsolutePath());

        int audioTrackIndex = -1;
        MediaFormat inputFormat = null;
        // The first track whose MIME type starts with "audio/" is used; any later audio tracks are
        // ignored.
        for (int i = 0; i < extractor.getTrackCount(); i++) {
            MediaFormat trackFormat = extractor.getTrackFormat(i);
            String mimeType = trackFormat.getString(MediaFormat.KEY_MIME);
            
            if (mimeType != null && mimeType.startsWith("audio/")) {
                audioTrackIndex = i;
                inputFormat = trackFormat;
                break;
            }
        }
        
        if (audioTrackIndex < 0 || inputFormat == null) {
            // Returning here leaves codec null, so readPcm yields null; the extractor is still
            // allocated and is freed by release.
            CoroutineLog.error("No audio track found");
            return;
        }

        extractor.selectTrack(audioTrackIndex);
        int sampleRate = inputFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
        // Falls back to mono when the container does not state a channel count.
        int channels = inputFormat.containsKey(MediaFormat.KEY_CHANNEL_COUNT)
            ? inputFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT) : 1;
        
        format = new AudioFormatInfo(sampleRate, channels);
        // Output is always converted to 16-bit PCM.
        // Initialize decoder hint, but do not assume channel count; we may refine after decoding.
        pcmEncoding = -1;
        channelCount = channels;
        channelCountLocked = false;
        inputEosQueued = false;
        pendingOutIndex = -1;

        if (inputFormat.containsKey(MediaFormat.KEY_DURATION)) {
            long durationUs = inputFormat.getLong(MediaFormat.KEY_DURATION);
            // sampleRate is widened to long by the multiplication. For example, 44100 Hz over
            // 3,000,000 µs gives 132300 frames.
            totalFrames = (sampleRate * durationUs) / 1000000L;
        }

        String mimeType = inputFormat.getString(MediaFormat.KEY_MIME);
        codec = MediaCodec.createDecoderByType(mimeType);
        // Best-effort: ask decoder for 16-bit PCM output when supported.
        try {
            // Requests 16-bit decoder output. If the call throws, the flag stays false and the
            // decoder's own format is used.
            inputFormat.setInteger(MediaFormat.KEY_PCM_ENCODING, AudioFormat.ENCODING_PCM_16BIT);
            pcmEncodingSet = true;
        }
        catch (Exception ignore) {
            pcmEncodingSet = false;
        }
        // Configured with no surface, no crypto and flags 0, which makes it a decoder.
        codec.configure(inputFormat, null, null, 0);
        codec.start();

        // Some decoders report the PCM format at start; query to get actual pcm-encoding (may differ)
        try {
            // Some decoders already report their encoding and channel count right after start. Any
            // failure here is swallowed, and readPcm detects the values later.
            MediaFormat decodedFormat = codec.getOutputFormat();
            if (decodedFormat != null && decodedFormat.containsKey(MediaFormat.KEY_PCM_ENCODING)) {
                pcmEncoding = decodedFormat.getInteger(MediaFormat.KEY_PCM_ENCODING);
            }
            updateChannelCount(decodedFormat);
        }
        catch (Exception ignore) {
        }
        Log.d("StreamingAudioDecoder", "Decoder initialized: "+format);
    }

    /**
     * Returns at most `frames` whole frames of little-endian 16-bit PCM as a fresh array, or null
     * once the stream has ended or no decoder is open.
     */
    public final byte[] readPcm(int frames) {
        if (endOfStream || (wavReader == null && codec == null)) return null;
        // WAV fast path: read raw PCM16 directly from file without MediaCodec.
        if (wavReader != null) {
            try {
                WavReader r = wavReader;
                int frameSize = r.frameSize;
                RandomAccessFile raf = r.file;
                byte[] out = null;

                // A non-positive request leaves out null, and the check below then marks the
                // stream as ended.
                if (frames > 0) {
                    long pos = raf.getFilePointer();
                    long remaining = r.dataEnd - pos;
                    // Less than one whole frame left before dataEnd counts as end of data.
                    if (remaining >= frameSize) {
                        int want = frames * frameSize;
                        // Ensure whole frames only
                        want -= (want % frameSize);
                        if (want > 0) {
                            // For example, a request of 1024 stereo frames wants 4096 bytes; if
                            // only 1002 bytes remain, toRead becomes 1000 after trimming to whole
                            // frames.
                            int toRead = (int) Math.min((long) want, remaining);
                            toRead -= (toRead % frameSize);
                            if (toRead > 0) {
                                byte[] buf = new byte[toRead];
                                // RandomAccessFile.read can return fewer bytes than asked, so a
                                // short read is handled below.
                                int n = raf.read(buf);
                                if (n > 0) {
                                    if (n != buf.length) {
                                        // A short read is cut back to whole frames and the file
                                        // pointer is moved back over the leftover bytes, so the
                                        // next call starts on a frame boundary. For example, n =
                                        // 4098 with frameSize 4 keeps 4096 bytes and seeks back 2.
                                        int n2 = n - (n % frameSize);
                                        if (n2 <= 0) {
                                            out = null;
                                        } else {
                                            byte[] trimmed = new byte[n2];
                                            System.arraycopy(buf, 0, trimmed, 0, n2);
                                            long extra = n - n2;
                                            if (extra > 0) {
                                                raf.seek(raf.getFilePointer() - extra);
                                            }
                                            out = trimmed;
                                        }
                                    }
                                    else {
                                        out = buf;
                                    }
                                }
                            }
                        }
                    }
                }

                // Nothing read means the data chunk is exhausted.
                if (out == null || out.length == 0) {
                    endOfStream = true;
                    return null;
                }

                return out;
            }
            catch (IOException e) {
                Log.e("StreamingAudioDecoder", "WAV read failed", e);
                // A read failure ends the stream instead of propagating to the caller.
                endOfStream = true;
                return null;
            }
        }

        // Room for up to two 16-bit channels per frame
        int needBytes = Math.max(0, frames) * 4;
        if (outputBuffer == null || outputBuffer.capacity() < needBytes) {
            outputBuffer = ByteBuffer.allocate(Math.max(needBytes, 8192));
        }

        ByteBuffer pcm = outputBuffer;
        // clear resets the position from the previous call, and little-endian order makes putShort
        // write the output byte order.
        pcm.clear();
        pcm.order(ByteOrder.LITTLE_ENDIAN);

        int framesWritten = 0;
        // Each pass offers at most one input sample and drains at most one output buffer, each
        // waiting up to 10000 µs. The loop ends only when enough frames are written or the
        // end-of-stream flag comes out of the codec.
        while (framesWritten < frames && !endOfStream) {
            int inputBufIndex = inputEosQueued ? -1 : codec.dequeueInputBuffer(10000);
            if (inputBufIndex >= 0) {
                ByteBuffer inputBuf = codec.getInputBuffer(inputBufIndex);
                if (inputBuf != null) {
                    inputBuf.clear();
                    int sampleSize = extractor.readSampleData(inputBuf, 0);
                    // A negative size means the extractor has no more samples. An empty buffer
                    // flagged end-of-stream is queued so the codec can flush its last output and
                    // echo the flag back.
                    if (sampleSize < 0) {
                        codec.queueInputBuffer(inputBufIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                        inputEosQueued = true;
                    }
                    else {
                        long presentationTimeUs = extractor.getSampleTime();
                        codec.queueInputBuffer(inputBufIndex, 0, sampleSize, presentationTimeUs, 0);
                        // Advancing only after queueing ensures each sample is sent exactly once.
                        extractor.advance();
                    }
                }
            }

            MediaCodec.BufferInfo bufferInfo = pendingOutIndex >= 0 ? pendingInfo : new MediaCodec.BufferInfo();
            int outputBufIndex = pendingOutIndex >= 0 ? pendingOutIndex : codec.dequeueOutputBuffer(bufferInfo, 10000);
            pendingOutIndex = -1;
            if (outputBufIndex >= 0) {
                ByteBuffer outputBuf = codec.getOutputBuffer(outputBufIndex);
                // The offset and size from BufferInfo bound the valid bytes. Empty buffers, such
                // as a bare end-of-stream marker, skip conversion but are still released below.
                if (outputBuf != null && bufferInfo.size > 0) {
                    outputBuf.position(bufferInfo.offset);
                    outputBuf.limit(bufferInfo.offset + bufferInfo.size);
                    // Detect concrete PCM encoding if not already set
                    if (pcmEncoding == -1) {
                        try {
                            MediaFormat outFormat = codec.getOutputFormat();
                            if (outFormat != null && outFormat.containsKey(MediaFormat.KEY_PCM_ENCODING)) {
                                pcmEncoding = outFormat.getInteger(MediaFormat.KEY_PCM_ENCODING);
                            }
                        }
                        catch (Exception ignore) {
                        }
                        // Heuristic detection for ambiguous/invalid encodings (decoder pcm-encoding not set).
                        // Important: do NOT classify a file as float unless the buffer really looks like float PCM.
                        if (pcmEncoding == -1) {
                            // Peek a small window without consuming output buffer.
                            ByteBuffer peek = outputBuf.duplicate();
                            peek.order(ByteOrder.LITTLE_ENDIAN);
                            int rem = peek.remaining();
                            int window = Math.min(rem, 4096);
                            int detected = AudioFormat.ENCODING_PCM_16BIT;
                            // Needs at least 256 bytes to judge. Since the window is capped at
                            // 4096 bytes, at most 1024 floats are examined.
                            if (window >= 256) {
                                // Try float first (4 bytes per sample)
                                int maxSamples = Math.min(window / 4, 2048);
                                if (maxSamples >= 256) {
                                    int validCount = 0;
                                    int maxNorm = 0;
                                    double sumAbs = 0.0;
                                    float maxAbsValid = 0f;
                                    for (int i = 0; i < maxSamples; i++) {
                                        if (peek.remaining() < 4) break;
                                        float f = peek.getFloat();
                                        if (Float.isInfinite(f) || Float.isNaN(f)) continue;
                                        validCount++;
                                        float af = Math.abs(f);
                                        if (af <= 2.0f) maxNorm++;
                                        sumAbs += af;
                                        if (af > maxAbsValid) maxAbsValid = af;
                                    }

                                    if (validCount >= 256) {
                                        double avgAbs = sumAbs / Math.max(1, validCount);
                                        double safeRatio = (double) validCount / (double) maxSamples;
                                        double normalRatio = (double) maxNorm / (double) Math.max(1, validCount);

                                        // Float is chosen only if at least 98% of the samples are
                                        // finite, 98% of those lie within ±2, the mean magnitude
                                        // is at least 1e-4 and no value exceeds 2. A silent buffer
                                        // fails the mean test and is classed as 16-bit.
                                        boolean looksFloat =
                                            safeRatio >= 0.98 &&
                                            normalRatio >= 0.98 &&
                                            avgAbs >= 1e-4 &&
                                            maxAbsValid <= 2.0f;

                                        detected = looksFloat ? AudioFormat.ENCODING_PCM_FLOAT : AudioFormat.ENCODING_PCM_16BIT;
                                    }
                                }
                            }
                            // When 16-bit output was requested, non-float buffers are treated as 16-bit.
                            if (pcmEncodingSet && detected != AudioFormat.ENCODING_PCM_FLOAT) {
                                pcmEncoding = AudioFormat.ENCODING_PCM_16BIT;
                            } else {
                                pcmEncoding = detected;
                            }
                        }
                    }

                    // Refresh init/output format sometimes after first decode.
                    try {
                        // Runs on every buffer, but updateChannelCount only acts while the count
                        // is unlocked.
                        MediaFormat outFmt = codec.getOutputFormat();
                        updateChannelCount(outFmt);
                    }
                    catch (Exception ignore) {
                    }

                    // ---- Channel auto-detection ----
                    if (pcmEncoding == AudioFormat.ENCODING_PCM_FLOAT && !channelCountLocked) {
                        int channelsById = 0;

                        // Heuristic: detect stereo interleaved content by correlation (mid vs side energy).
                        ByteBuffer peek = outputBuf.duplicate();
                        peek.order(ByteOrder.LITTLE_ENDIAN);
                        int rem = peek.remaining();
                        int window = Math.min(rem, 4096);
                        // Up to 1024 floats are examined as left/right pairs, and at least 128
                        // pairs are required.
                        int samplesAvailable = window / 4;

                        if (samplesAvailable >= 256) {
                            int maxFrames = Math.min(samplesAvailable, 2048);
                            float[] buffer = new float[maxFrames];
                            boolean valid = true;
                            for (int i = 0; i < maxFrames; i++) {
                                if (peek.remaining() < 4) {
                                    valid = false;
                                    break;
                                }
                                float s = peek.getFloat();
                                if (Float.isInfinite(s) || Float.isNaN(s)) {
                                    valid = false;
                                    break;
                                }
                                buffer[i] = s;
                            }

                            if (valid) {
                                int frames2 = buffer.length / 2;
                                if (frames2 >= 128) {
                                    double sumL2 = 0.0;
                                    double sumR2 = 0.0;
                                    double sumD2 = 0.0;
                                    for (int i = 0; i < frames2; i++) {
                                        float l = buffer[i * 2];
                                        float r = buffer[i * 2 + 1];
                                        sumL2 += (double) l * (double) l;
                                        sumR2 += (double) r * (double) r;
                                        double d = (double) l - (double) r;
                                        sumD2 += d * d;
                                    }

                                    double rmsL = Math.sqrt(sumL2 / frames2);
                                    double rmsR = Math.sqrt(sumR2 / frames2);
                                    double diffRms = Math.sqrt(sumD2 / frames2);
                                    double rmsAvg = 0.5 * (rmsL + rmsR);
                                    // Compares the RMS of left minus right with the mean of the
                                    // left and right RMS. For example, rmsL = rmsR = 0.3 and
                                    // diffRms = 0.003 give 0.01, under 0.02, so the result is
                                    // mono. All-zero input gives 0 and is also judged mono; the
                                    // 1e-9 floor keeps the division finite.
                                    double corrScore = diffRms / Math.max(1e-9, rmsAvg);

                                    if (corrScore < 0.02) {
                                        channelsById = 1;
                                    } else {
                                        channelsById = 2;
                                    }
                                }
                            }
                        }

                        int cur = channelCount;
                        // A result is accepted only when no count is known, so a stated count is
                        // never changed.
                        boolean accept =
                            channelsById == 1 && cur == 0 ||
                            channelsById == 2 && cur == 0;

                        if (accept) {
                            channelCount = channelsById;
                            channelCountLocked = true;
                            if (format != null && format.channels != channelsById) {
                                format = new AudioFormatInfo(format.sampleRate, channelsById);
                            }
                        }
                    }
                    // Output is always 1 or 2 channels. An unexpected count falls back to
                    // format.channels and then to 2; for example, 6 becomes 2, and the decoder's
                    // six-channel frames are read whole and mixed down (putSample).
                    int currentChannels = channelCount == 1 || channelCount == 2 ? channelCount : (format != null ? format.channels : 2);
                    if (currentChannels != 1 && currentChannels != 2) {
                        currentChannels = 2;
                    }
                    int sourceChannels = Math.max(currentChannels, channelCount);
                    int remainingFrames = Math.max(0, frames - framesWritten);
                    if (remainingFrames <= 0) {
                        codec.releaseOutputBuffer(outputBufIndex, false);
                        break;
                    }

                    if (pcmEncoding == AudioFormat.ENCODING_PCM_FLOAT) {
                        // Convert float32 -> PCM16
                        outputBuf.order(ByteOrder.LITTLE_ENDIAN);
                        // Float input takes 4 bytes per sample. Copying is bounded by the frames
                        // requested, the frames present and the room left in pcm.
                        int availableInFrames = outputBuf.remaining() / Math.max(1, sourceChannels * 4);
                        int framesToCopy = Math.min(remainingFrames, availableInFrames);
                        int maxFramesFit = pcm.remaining() / (currentChannels * 2);
                        framesToCopy = Math.min(framesToCopy, maxFramesFit);
                        for (int fi = 0; fi < framesToCopy; fi++) {
                            for (int ch = 0; ch < sourceChannels; ch++) {
                                float v = outputBuf.getFloat();
                                if (v > 1.0f) v = 1.0f;
                                if (v < -1.0f) v = -1.0f;
                                // Samples are clipped to ±1 and scaled by 0.9, and a triangular
                                // dither is added, the difference of two uniform draws, worth
                                // under half an output step. For example, v = 1.0 becomes about
                                // 29490.
                                float vDecoded = v * 0.9f;
                                float dither = ThreadLocalRandom.current().nextFloat() - ThreadLocalRandom.current().nextFloat();
                                short s16 = (short) Math.round((dither * 1.5258789e-05F + vDecoded) * 32767.0F);
                                putSample(pcm, ch, sourceChannels, s16);
                            }
                        }
                        framesWritten += framesToCopy;
                    }
                    else if (pcmEncoding == 22) { // ENCODING_PCM_32BIT
                        // Convert 32-bit int PCM -> PCM16 by taking high 16 bits
                        outputBuf.order(ByteOrder.LITTLE_ENDIAN);
                        int availableInFrames = outputBuf.remaining() / Math.max(1, sourceChannels * 4);
                        int framesToCopy = Math.min(remainingFrames, availableInFrames);
                        int maxFramesFit = pcm.remaining() / (currentChannels * 2);
                        framesToCopy = Math.min(framesToCopy, maxFramesFit);
                        for (int fi = 0; fi < framesToCopy; fi++) {
                            for (int ch = 0; ch < sourceChannels; ch++) {
                                int v32 = outputBuf.getInt();
                                // The arithmetic shift keeps the sign. For example, 0x40000000
                                // becomes 16384, and a negative input stays negative.
                                int hi16 = v32 >> 16;
                                // clamp to int16 range
                                if (hi16 > 0x7FFF) hi16 = 0x7FFF;
                                if (hi16 < -0x8000) hi16 = -0x8000;
                                putSample(pcm, ch, sourceChannels, hi16);
                            }
                        }
                        framesWritten += framesToCopy;
                    }
                    else if (pcmEncoding == AudioFormat.ENCODING_PCM_8BIT) {
                        // Convert unsigned 8-bit PCM -> PCM16
                        int availableSamples = outputBuf.remaining();
                        int framesToCopy = Math.min(remainingFrames, availableSamples / Math.max(1, sourceChannels));
                        int maxFramesFit = pcm.remaining() / (currentChannels * 2);
                        framesToCopy = Math.min(framesToCopy, maxFramesFit);
                        for (int fi = 0; fi < framesToCopy; fi++) {
                            for (int ch = 0; ch < sourceChannels; ch++) {
                                int ub = outputBuf.get() & 0xFF;
                                // Recentres the unsigned byte and scales it up. 0xFF gives 32512,
                                // 0x80 gives 0 and 0x00 gives -32768.
                                int s = (ub - 128) << 8;
                                putSample(pcm, ch, sourceChannels, s);
                            }
                        }
                        framesWritten += framesToCopy;
                    }
                    else if (sourceChannels > currentChannels) {
                        // int16 frames wider than the output are read sample by sample and mixed down
                        outputBuf.order(ByteOrder.LITTLE_ENDIAN);
                        int framesToCopy = Math.min(remainingFrames, outputBuf.remaining() / (sourceChannels * 2));
                        framesToCopy = Math.min(framesToCopy, pcm.remaining() / (currentChannels * 2));
                        for (int fi = 0; fi < framesToCopy; fi++) {
                            for (int ch = 0; ch < sourceChannels; ch++) {
                                putSample(pcm, ch, sourceChannels, outputBuf.getShort());
                            }
                        }
                        framesWritten += framesToCopy;
                    }
                    else {
                        // Default path: assume int16
                        int bytesPerFrameOut = currentChannels * 2;
                        // Number of bytes we can consume from outputBuf while keeping alignment to frames
                        int availableBytes = outputBuf.remaining();
                        int availableFrames = availableBytes / Math.max(1, bytesPerFrameOut);
                        int framesToCopy = Math.min(remainingFrames, availableFrames);

                        int bytesToConsume = framesToCopy * bytesPerFrameOut;
                        // Also make sure we don't overflow pcm buffer capacity
                        int spaceLeftBytes = pcm.remaining();
                        // Rounds the free space in pcm down to whole output frames, so no partial
                        // frame is ever written.
                        int maxBytesFit = (spaceLeftBytes / bytesPerFrameOut) * bytesPerFrameOut;
                        bytesToConsume = Math.min(bytesToConsume, maxBytesFit);

                        if (bytesToConsume > 0) {
                            byte[] tmp = scratch;
                            if (tmp == null || tmp.length < bytesToConsume) {
                                tmp = new byte[Math.max(bytesToConsume, 8192)];
                                scratch = tmp;
                            }
                            // read exactly the frame-aligned byte count
                            outputBuf.get(tmp, 0, bytesToConsume);

                            // write to pcm (frame-aligned)
                            pcm.put(tmp, 0, bytesToConsume);
                            framesWritten += bytesToConsume / bytesPerFrameOut;
                        }
                    }
                }
                // Frames left over after the request is filled stay in the held buffer and are
                // returned by the next call.
                if (outputBuf != null && bufferInfo.size > 0 && outputBuf.hasRemaining() && framesWritten >= frames) {
                    bufferInfo.set(outputBuf.position(), outputBuf.remaining(), bufferInfo.presentationTimeUs, bufferInfo.flags);
                    pendingInfo = bufferInfo;
                    pendingOutIndex = outputBufIndex;
                    break;
                }
                // Every dequeued output buffer is handed back to the codec, including empty ones,
                // once its data is used; otherwise the codec runs out of output buffers.
                codec.releaseOutputBuffer(outputBufIndex, false);

                // The codec echoes the end-of-stream flag queued on the input side; after this,
                // later calls return null.
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    endOfStream = true;
                    break;
                }
            }
            else if (outputBufIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                MediaFormat newFormat = codec.getOutputFormat();
                Log.d("StreamingAudioDecoder", "Output format changed: " + newFormat);
                if (newFormat.containsKey(MediaFormat.KEY_SAMPLE_RATE) || newFormat.containsKey(MediaFormat.KEY_CHANNEL_COUNT)) {
                    // A key missing from the new format falls back to the current value.
                    int newRate = newFormat.containsKey(MediaFormat.KEY_SAMPLE_RATE)
                        ? newFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE) : format.sampleRate;
                    int newChannels = newFormat.containsKey(MediaFormat.KEY_CHANNEL_COUNT)
                        ? newFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT) : format.channels;
                    // Keep a channel count that has already been locked in.
                    if (channelCountLocked && (channelCount == 1 || channelCount == 2)) {
                        newChannels = channelCount;
                    }
                    format = new AudioFormatInfo(newRate, newChannels);
                }
                if (newFormat.containsKey(MediaFormat.KEY_PCM_ENCODING)) {
                    pcmEncoding = newFormat.getInteger(MediaFormat.KEY_PCM_ENCODING);
                }
                updateChannelCount(newFormat);
            }
        }

        // Null here only when the end of stream arrived before any frame was converted.
        if (framesWritten == 0) return null;

        // Copies into a fresh array because outputBuffer is reused and overwritten on the next
        // call.
        int outLen = pcm.position();
        pcm.flip();
        byte[] result = new byte[outLen];
        pcm.get(result);
        return result;
    }

    /**
     * Writes sample ch of a decoded frame. Frames of one or two channels go out as they are. A
     * wider frame (5.1 gives six channels) is mixed down to stereo: the front pair keeps its side,
     * every further channel goes to both sides at half level, and the pair, clipped to 16 bits, is
     * written after the frame's last sample.
     */
    private void putSample(ByteBuffer pcm, int ch, int sourceChannels, int sample) {
        if (sourceChannels <= 2) {
            pcm.putShort((short) sample);
            return;
        }
        if (ch < 2) {
            downmix[ch] += sample;
        } else {
            downmix[0] += sample / 2;
            downmix[1] += sample / 2;
        }
        if (ch == sourceChannels - 1) {
            for (int side = 0; side < 2; side++) {
                pcm.putShort((short) Math.max(-0x8000, Math.min(0x7FFF, downmix[side])));
                downmix[side] = 0;
            }
        }
    }

    /**
     * Each resource is closed in its own try block, so one failure does not stop the others. The
     * fields are nulled, so a second call does nothing and readPcm returns null afterwards.
     */
    public final void release() {
        if (wavReader != null) {
            try {
                wavReader.close();
            }
            catch (Exception e) {
                Log.e("StreamingAudioDecoder", "Error releasing WAV reader", e);
            }
            wavReader = null;
        }
        if (codec != null) {
            try {
                codec.stop();
                codec.release();
            }
            catch (Exception e) {
                Log.e("StreamingAudioDecoder", "Error releasing codec", e);
            }
            codec = null;
        }
        if (extractor != null) {
            try {
                extractor.release();
            }
            catch (Exception e) {
                Log.e("StreamingAudioDecoder", "Error releasing extractor", e);
            }
            extractor = null;
        }
    }

    /**
     * Restarts from the first sample without clearing the detected encoding or channel lock. A
     * failed WAV seek leaves the stream ended.
     */
    public final void rewind() {
        if (wavReader != null) {
            try {
                wavReader.file.seek(wavReader.dataStart);
                endOfStream = false;
            } catch (IOException e) {
                Log.e("StreamingAudioDecoder", "Error seeking WAV to start", e);
                endOfStream = true;
            }
            return;
        }
        if (extractor != null) {
            // Seeking to the nearest sync point at time 0 and flushing the codec drops any input
            // or output queued from before the rewind, so no stale audio is returned.
            extractor.seekTo(0, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
            if (codec != null) {
                codec.flush();
                inputEosQueued = false;
                pendingOutIndex = -1;
            }
            endOfStream = false;
        }
    }

    /**
     * Accepts only 1 or 2 channels, and only while no count is locked. A value equal to the
     * current count does not lock.
     */
    public final void updateChannelCount(MediaFormat fmt) {
        if (fmt == null) return;
        if (fmt.containsKey(MediaFormat.KEY_CHANNEL_COUNT)) {
            int ch = fmt.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
            if (ch == 1 || ch == 2) {
                // Only accept explicit decoder-advertised channel count if not already locked by heuristic.
                if (!channelCountLocked && channelCount != ch) {
                    channelCount = ch;
                    channelCountLocked = true;
                    if (format != null && format.channels != ch) {
                        format = new AudioFormatInfo(format.sampleRate, ch);
                    }
                }
            }
        }
    }
}
