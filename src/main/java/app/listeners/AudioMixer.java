/*
 * Mixes a streamed voice track with optional looping background music and hands the result, one
 * batch at a time, to Lame.encode, writing the returned bytes to the output held in the MixOutput.
 * Each pass of mix reads voice frames, resamples them through a MultiHolder, pulls and resamples
 * enough music to match, and crossfades the seam with blendOverlap whenever the music loops. It
 * then lowers the music while the voice is loud and applies a smoothed limiter before encoding.
 * The public fields carry envelope, limiter and crossfade state from pass to pass and are not
 * reset when mix starts. After the voice ends, music keeps playing for a fixed tail that fades
 * out.
 */
package app.listeners;

import android.util.Log;

import com.zalledex.ringtone.myrecorder.Lame;
import com.zalledex.ringtone.tts.TextToSpeechActivity;

import coroutine.MixOutput;
import logging.CoroutineLog;

import java.io.IOException;

public final class AudioMixer {
    /**
     * Frames requested per decoder read and the most the main loop handles per pass; at 4 bytes
     * per frame a full batch is 8192 bytes.
     */
    private static final int BATCH_FRAMES = 2048;
    /**
     * Smoothed music gain for ducking, updated once per batch and carried into the next, so
     * ducking moves gradually across batches.
     */
    public float gainEnvelope = 1.0f;
    /**
     * Smoothed limiter gain carried between batches; each batch ramps from the previous value to
     * the new one.
     */
    public float limiterGain = 1.0f;
    /**
     * While duckActive is set, newly decoded music is crossfaded with duckBuffer, and duckPosition
     * counts how many of the 882 crossfade frames are already done.
     */
    public boolean duckActive;
    public int duckPosition;
    /**
     * Copy of the music history captured when the decoder reports its end; blendOverlap reads from
     * its last 882 frames.
     */
    public byte[] duckBuffer;

    /** Reads the little-endian 16-bit sample at off. */
    private static short readShortLE(int off, byte[] data) {
        return (short) ((data[off] & 255) | (data[off + 1] << 8));
    }

    /** Writes value as a little-endian 16-bit sample at off. */
    private static void writeShortLE(byte[] data, int off, short value) {
        data[off] = (byte) value;
        data[off + 1] = (byte) (value >> 8);
    }

    /** Linearly blends the newly decoded BGM frames into the recent-history crossfade window. */
    public static void blendOverlap(byte[] pcm, byte[] history, int historyOffset, int frameCount) {
        if (history == null) return;
        // Both arrays are treated as 4-byte frames, and the bytes of a trailing partial frame are
        // ignored.
        int historyFrames = history.length / 4;
        int pcmFrames = pcm.length / 4;
        if (historyFrames <= 0 || pcmFrames <= 0) return;

        int overlapLen = 882;
        // Blends at most frameCount frames, no more than pcm holds and never past the 882-frame
        // window; e.g. historyOffset 800 with frameCount 2048 blends only 82 frames.
        int frames = Math.min(frameCount, Math.min(pcmFrames, overlapLen - historyOffset));
        if (frames <= 0) return;

        for (int i = 0; i < frames; i++) {
            int position = historyOffset + i;
            // Progress rises from 0 at the window start toward 1 at its end, so the history
            // dominates first and the new audio takes over; at position 441 both weigh 0.5.
            float progress = (float) position / Math.max(1, overlapLen);
            float inverseProgress = 1.0f - progress;
            int pcmOffset = i * 4;
            // Maps the window position onto the last 882 frames of history; if the history is
            // shorter, early positions clamp to frame 0, and the upper clamp keeps the index in
            // range.
            int historyFrameIndex = Math.max(0, historyFrames - overlapLen + position);
            if (historyFrameIndex >= historyFrames) {
                historyFrameIndex = historyFrames - 1;
            }
            int historyOffsetBytes = historyFrameIndex * 4;
            short left = readShortLE(pcmOffset, pcm);
            short right = readShortLE(pcmOffset + 2, pcm);
            short historyLeft = readShortLE(historyOffsetBytes, history);
            short historyRight = readShortLE(historyOffsetBytes + 2, history);
            // The rounded blend is clamped to the 16-bit range and written back into pcm in place.
            int mixedLeft = Math.max(-32768, Math.min(
                    32767,
                    Math.round(historyLeft * inverseProgress + left * progress)));
            int mixedRight = Math.max(-32768, Math.min(
                    32767,
                    Math.round(historyRight * inverseProgress + right * progress)));
            writeShortLE(pcm, pcmOffset, (short) mixedLeft);
            writeShortLE(pcm, pcmOffset + 2, (short) mixedRight);
        }
    }

    /**
     * Formats count as equal when both references are the same object, two nulls included, or when
     * sample rate and channel count match; a single null side counts as a change.
     */
    public static boolean sameFormat(AudioFormatInfo a, AudioFormatInfo b) {
        if (a == b) return true;
        if (a == null || b == null) return false;
        return a.sampleRate == b.sampleRate && a.channels == b.channels;
    }

    /** Runs the mixer streaming loop: resample, duck, mix, limit, and encode. */
    public final void mix(StreamingAudioDecoder ttsDecoder, StreamingAudioDecoder bgmDecoder, MixOutput state,
             float voiceVolume, float musicVolume, boolean ducking, TtsSaveCallback task)
            throws IOException, InterruptedException {
        // The activity is used here only to post progress updates on the UI thread.
        TextToSpeechActivity activity = task.activity;
        // Tail length in frames, 2000 * 44100 / 1000 = 88200; after the voice ends the loop keeps
        // producing this many frames of music.
        long fadeInSamples = 2000L * 44100L / 1000L;
        // Fade-out length, 1500 * 44100 / 1000 = 66150 frames, so the first 22050 frames of the
        // 88200-frame tail play at full level.
        long fadeOutSamples = 1500L * 44100L / 1000L;
        AudioFormatInfo lastTtsFormat = ttsDecoder.format;
        AudioFormatInfo lastBgmFormat = bgmDecoder != null ? bgmDecoder.format : null;
        // Each decoder gets its own MultiHolder built for its current format, and that holder is
        // rebuilt whenever the format changes.
        MultiHolder ttsHolder = new MultiHolder(lastTtsFormat);
        MultiHolder bgmHolder = bgmDecoder != null ? new MultiHolder(lastBgmFormat) : null;

        // Queue of resampled music waiting to be matched against voice batches; its counters start
        // at zero here and are zeroed again on a music format change.
        AudioBuffer bgmResampleBuf = new AudioBuffer(0);
        bgmResampleBuf.buffer = new byte[0];
        bgmResampleBuf.capacity = 0;
        bgmResampleBuf.size = 0;

        // Collects every resampled music batch so that, once the music ends, its recent audio can
        // seed the loop crossfade.
        AudioBuffer duckHistoryBuf = new AudioBuffer(1);

        activity.runOnUiThread(new MixingProgressRunnable(0));

        // Stays -1 while the voice is streaming; afterwards it holds the number of tail frames
        // still to produce.
        long totalTtsFrames = -1L;
        int idlePolls = 0;
        // Fifty consecutive empty voice reads abort the mix, and fifty empty music reads end a
        // single refill attempt.
        int idleThresholdPolls = 50;
        int emptyBgmThresholdPolls = 50;
        long writtenFrames = 0L;
        int lastProgress = 0;

        while (true) {
            // Checked once per pass, so interrupting the thread stops the mix with an
            // InterruptedException.
            if (Thread.currentThread().isInterrupted()) {
                throw new InterruptedException("Mix cancelled");
            }

            AudioFormatInfo nextTtsFormat = ttsDecoder.format;
            // A new voice format needs a fresh resampler; audio already written is left as it is.
            if (!sameFormat(lastTtsFormat, nextTtsFormat)) {
                Log.d("AudioMixer", "TTS format changed: " + lastTtsFormat + " -> " + nextTtsFormat);
                ttsHolder = new MultiHolder(nextTtsFormat);
                lastTtsFormat = nextTtsFormat;
            }
            if (bgmDecoder != null) {
                AudioFormatInfo nextBgmFormat = bgmDecoder.format;
                // On a music format change, everything queued or captured under the old format is
                // dropped and any pending crossfade is cancelled.
                if (!sameFormat(lastBgmFormat, nextBgmFormat)) {
                    Log.d("AudioMixer", "BGM format changed: " + lastBgmFormat + " -> " + nextBgmFormat);
                    bgmHolder = new MultiHolder(nextBgmFormat);
                    bgmResampleBuf.capacity = 0;
                    bgmResampleBuf.size = 0;
                    duckHistoryBuf = new AudioBuffer(1);
                    duckBuffer = null;
                    duckActive = false;
                    duckPosition = 0;
                    lastBgmFormat = nextBgmFormat;
                }
            }
            // Snapshot of the history buffer taken at the start of this pass
            byte[] bgmResampled = duckHistoryBuf.buffer;

            // A non-negative count means the TTS has ended and only the BGM tail is left
            boolean inTail = totalTtsFrames >= 0L;
            int batchFrames;
            // Full batches while the voice plays; in the tail the batch shrinks to the frames left
            // (e.g. 1000 left gives a 1000-frame batch), and 0 left ends the mix at 100%.
            if (totalTtsFrames < 0L) {
                batchFrames = BATCH_FRAMES;
            } else if (totalTtsFrames == 0L) {
                batchFrames = 0;
            } else {
                batchFrames = (int) Math.min(BATCH_FRAMES, totalTtsFrames);
            }
            if (batchFrames <= 0) {
                if (lastProgress != 100) {
                    activity.runOnUiThread(new MixingProgressRunnable(100));
                }
                break;
            }

            byte[] ttsPcm;
            // In the tail the voice side is silence of the batch size, which also skips the voice
            // resampler.
            if (!inTail) {
                ttsPcm = ttsDecoder.readPcm(batchFrames);
            } else {
                ttsPcm = new byte[batchFrames * 4];
            }

            // A null read means either that no voice data is ready yet or that the stream has
            // finished.
            if (ttsPcm == null) {
                // The counter is cleared after any non-null read, so only 50 null reads in a row
                // count as a stall, which is reported and ends the mix without throwing.
                if (!ttsDecoder.endOfStream) {
                    idlePolls++;
                    if (idlePolls >= idleThresholdPolls) {
                        CoroutineLog.reportFailure("TTS decoding stalled (no output frames)");
                        return;
                    }
                    continue;
                }
                if (bgmDecoder != null) {
                    // TTS finished: keep mixing the BGM for a fading tail
                    totalTtsFrames = fadeInSamples;
                    continue;
                }
                // Without music there is no tail, so the mix finishes at once.
                if (lastProgress != 100) {
                    activity.runOnUiThread(new MixingProgressRunnable(100));
                }
                break;
            }

            idlePolls = 0;

            byte[] bgmPcm;
            if (bgmDecoder != null) {
                // When the music runs out it is rewound and read again, so the background keeps
                // looping for as long as the voice lasts.
                bgmPcm = bgmDecoder.readPcm(batchFrames);
                if (bgmPcm == null && bgmDecoder.endOfStream) {
                    bgmDecoder.rewind();
                    bgmPcm = bgmDecoder.readPcm(batchFrames);
                }
            } else {
                bgmPcm = null;
            }

            // An empty array stands for no music this pass, so the later length checks need no
            // null test.
            if (bgmPcm == null) {
                bgmPcm = new byte[0];
            }

            byte[] nextBatch = ttsPcm;
            if (!inTail) {
                nextBatch = ttsHolder.resample(nextBatch);
            }

            byte[] bgmMixed = new byte[0];
            if (bgmDecoder != null && bgmHolder != null) {
                // Crossfade the start of each BGM loop with the tail of the previous pass.
                AudioBuffer2 duckHistoryState = (AudioBuffer2) bgmHolder.extra;
                if (bgmPcm.length > 0) {
                    byte[] bgmSrc = bgmHolder.resample(bgmPcm);
                    // While a crossfade is pending, the first frames after the rewind are blended
                    // with duckBuffer and duckPosition advances; once 882 frames are done the
                    // crossfade ends.
                    if (bgmSrc.length > 0 && duckActive && duckBuffer != null && duckBuffer.length > 0) {
                        int remaining = Math.max(0, 882 - duckPosition);
                        int frameCount = Math.min(bgmSrc.length / 4, remaining);
                        if (frameCount > 0) {
                            blendOverlap(bgmSrc, duckBuffer, duckPosition, frameCount);
                            duckPosition += frameCount;
                        }
                        if (duckPosition >= 882) {
                            duckActive = false;
                            duckPosition = 0;
                        }
                    }
                    // Every resampled music batch is queued for mixing and also appended to the
                    // history.
                    bgmResampleBuf.write(bgmSrc);
                    duckHistoryBuf.write(bgmSrc);
                    // When the decoder reports its end, the history written so far, copied from
                    // the array snapshotted at the start of this pass, becomes duckBuffer for the
                    // next loop's crossfade.
                    if (bgmDecoder.endOfStream) {
                        int size = duckHistoryBuf.size;
                        byte[] history;
                        if (size <= 0) {
                            history = new byte[0];
                        } else {
                            history = new byte[size];
                            System.arraycopy(bgmResampled, 0, history, 0, size);
                        }
                        duckBuffer = history;
                    }
                }

                // Music is fetched to match the resampled voice length; e.g. a voice batch of 8192
                // bytes needs 8192 bytes of music.
                int ttsFrames = Math.max(0, nextBatch.length / 4);
                if (ttsFrames > 0) {
                    int needed = ttsFrames * 4;
                    int emptyBgmFetchesLocal = 0;
                    // Tops up the music queue with 2048-frame reads until enough is available for
                    // this batch.
                    while (bgmResampleBuf.capacity - bgmResampleBuf.size < needed) {
                        byte[] extraDecoded = bgmDecoder.readPcm(BATCH_FRAMES);
                        if (extraDecoded == null || extraDecoded.length == 0) {
                            // An empty read at the end of the music rewinds it and arms the
                            // crossfade, provided a history was captured.
                            if (bgmDecoder.endOfStream) {
                                bgmDecoder.rewind();
                                if (duckHistoryState != null) {
                                    duckHistoryState.sampleCount = 0;
                                    duckHistoryState.readPosition = 0.0d;
                                }
                                if (duckBuffer != null && duckBuffer.length > 0) {
                                    duckActive = true;
                                    duckPosition = 0;
                                }
                            } else {
                                // Empty reads before the end are counted; after 50 the refill
                                // gives up and the shortfall is left as silence.
                                emptyBgmFetchesLocal++;
                                if (emptyBgmFetchesLocal >= emptyBgmThresholdPolls) break;
                            }
                        } else {
                            byte[] extraResampled = bgmHolder.resample(extraDecoded);
                            if (extraResampled.length > 0 && duckActive && duckBuffer != null && duckBuffer.length > 0) {
                                int remaining = Math.max(0, 882 - duckPosition);
                                int frameCount = Math.min(extraResampled.length / 4, remaining);
                                if (frameCount > 0) {
                                    blendOverlap(extraResampled, duckBuffer, duckPosition, frameCount);
                                    duckPosition += frameCount;
                                }
                                if (duckPosition >= 882) {
                                    duckActive = false;
                                    duckPosition = 0;
                                }
                            }
                            bgmResampleBuf.write(extraResampled);
                            duckHistoryBuf.write(extraResampled);
                            // Reaching the end during a refill captures the history and rewinds at
                            // once, arming the crossfade for the data read next.
                            if (bgmDecoder.endOfStream) {
                                int size = duckHistoryBuf.size;
                                byte[] history;
                                if (size <= 0) {
                                    history = new byte[0];
                                } else {
                                    history = new byte[size];
                                    System.arraycopy(bgmResampled, 0, history, 0, size);
                                }
                                duckBuffer = history;
                                bgmDecoder.rewind();
                                if (duckHistoryState != null) {
                                    duckHistoryState.sampleCount = 0;
                                    duckHistoryState.readPosition = 0.0d;
                                }
                                if (duckBuffer != null && duckBuffer.length > 0) {
                                    duckActive = true;
                                    duckPosition = 0;
                                }
                            }
                        }
                    }
                    // Copies up to the needed bytes from the queue and advances size; any bytes
                    // the queue could not supply stay zero, which is silent music.
                    bgmMixed = new byte[needed];
                    int available = Math.min(needed, bgmResampleBuf.capacity - bgmResampleBuf.size);
                    if (available > 0) {
                        System.arraycopy(bgmResampleBuf.buffer, bgmResampleBuf.size, bgmMixed, 0, available);
                        bgmResampleBuf.size += available;
                    }
                    for (int k = available; k < needed; k++) {
                        bgmMixed[k] = 0;
                    }
                }
            }

            // With nothing to mix, the pass is skipped while the voice plays; in the tail silence
            // stands in, so the tail still counts down.
            if (nextBatch.length == 0 && bgmMixed.length == 0) {
                if (!inTail) {
                    idlePolls++;
                    continue;
                }
                nextBatch = new byte[batchFrames * 4];
            }

            long startFrame;
            long fadeOutStart;
            // In the tail, startFrame is the frame at which the tail ends and the fade-out begins
            // 66150 frames before it; while the voice plays both are Long.MAX_VALUE, so no fade
            // applies.
            if (inTail) {
                startFrame = writtenFrames + totalTtsFrames;
                fadeOutStart = Math.max(0L, startFrame - fadeOutSamples);
            } else {
                startFrame = Long.MAX_VALUE;
                fadeOutStart = Long.MAX_VALUE;
            }

            // The batch length follows the voice data, or the music when the voice side is empty.
            int sourceFrames = nextBatch.length / 4;
            if (sourceFrames <= 0) {
                sourceFrames = bgmMixed.length / 4;
            }
            // Caps the batch at the frames left in the tail; e.g. 500 frames left against a
            // 2048-frame batch yields 500.
            int remainingFrames = (int) Math.min(sourceFrames, startFrame - writtenFrames);
            int resultLength = remainingFrames * 4;
            byte[] processed = new byte[resultLength];

            float[] leftSumF = new float[remainingFrames];
            float[] rightSumF = new float[remainingFrames];

            // RMS over both channels of the voice batch, the sum of squares divided by frames * 2;
            // a batch whose values are all ±1000 gives 1000.
            float ttsRms = 0.0f;
            int ttsFrames = nextBatch.length < 4 ? 0 : (nextBatch.length / 4);
            long sumSquares = 0L;
            for (int j = 0; j < ttsFrames; j++) {
                int off = j * 4;
                short ttsSample = readShortLE(off, nextBatch);
                short ttsLeft = readShortLE(off + 2, nextBatch);
                long sampleValue = ttsSample;
                long leftValue = ttsLeft;
                sumSquares += leftValue * leftValue + sampleValue * sampleValue;
            }
            if (ttsFrames > 0) {
                ttsRms = (float) Math.sqrt((double) sumSquares / (ttsFrames * 2));
            }

            // Ducking aims the music gain at 0.3 only when it is enabled and the voice RMS exceeds
            // 500; otherwise the target is 1.0.
            boolean isDucking = ducking && ttsRms > 500.0d;
            float ducking2 = isDucking ? 0.3f : 1.0f;
            float prevBgmGain = gainEnvelope;
            // One-pole smoothing that falls faster than it rises: from 1.0 toward 0.3 one batch
            // gives 0.1 * 0.3 + 0.9 * 1.0 = 0.93, while from 0.3 back toward 1.0 it gives 0.005 +
            // 0.995 * 0.3 = 0.3035.
            if (prevBgmGain > ducking2) {
                gainEnvelope = ducking2 * (1.0f - 0.9f) + 0.9f * prevBgmGain;
            } else {
                gainEnvelope = ducking2 * (1.0f - 0.995f) + 0.995f * prevBgmGain;
            }
            if (!ducking) {
                prevBgmGain = 1.0f;
            }

            // Per-frame music gain ramps linearly from the previous envelope to the new one over
            // the frame's progress from 0 to 1; without ducking the gain is 1.
            float currentBgmGain = ducking ? gainEnvelope : 1.0f;
            float peakMagnitude = 0.0f;

            for (int i = 0; i < remainingFrames; i++) {
                int off = i * 4;
                long frame = writtenFrames + i;
                short voiceLeft = off < nextBatch.length
                        ? readShortLE(off, nextBatch) : (short) 0;
                int rightOff = off + 2;
                short voiceRight = rightOff < nextBatch.length
                        ? readShortLE(rightOff, nextBatch) : (short) 0;
                short musicLeft = off < bgmMixed.length
                        ? readShortLE(off, bgmMixed) : (short) 0;
                short musicRight = rightOff < bgmMixed.length
                        ? readShortLE(rightOff, bgmMixed) : (short) 0;
                float fade;
                // Linear fade from 1 at fadeOutStart down to 0 at startFrame; a frame 33075 frames
                // before the end gets 0.5.
                if (frame >= fadeOutStart) {
                    fade = Math.max(0.0f, Math.min(1.0f, (float) (startFrame - frame) / fadeOutSamples));
                } else {
                    fade = 1.0f;
                }
                float progress = remainingFrames > 1 ? (float) i / (remainingFrames - 1) : 1.0f;
                float musicGain = (ducking
                        ? (currentBgmGain - prevBgmGain) * progress + prevBgmGain
                        : 1.0f) * musicVolume * fade;
                // Sums are kept as floats so the peak can be measured before any clipping, and
                // that peak drives the limiter below.
                float mixedLeft = musicLeft * musicGain + voiceLeft * voiceVolume;
                float mixedRight = musicRight * musicGain + voiceRight * voiceVolume;
                leftSumF[i] = mixedLeft;
                rightSumF[i] = mixedRight;
                float magnitude = Math.max(Math.abs(mixedLeft), Math.abs(mixedRight));
                if (magnitude > peakMagnitude) {
                    peakMagnitude = magnitude;
                }
            }

            float gainLimit;
            // Gain needed to bring the peak down to full scale; a peak of 40000 gives 32767 /
            // 40000 ≈ 0.819.
            if (peakMagnitude > 32767.0f) {
                gainLimit = 32767.0f / peakMagnitude;
            } else {
                gainLimit = 1.0f;
            }
            float startGain = limiterGain;
            // The limiter falls fast (weight 0.4 on the new value) and recovers slowly (weight
            // 0.01); from 1.0 with a limit of 0.819 it moves to about 0.928, so a batch can still
            // exceed full scale and the clamp below catches it.
            if (gainLimit < startGain) {
                limiterGain = gainLimit * (1.0f - 0.6f) + 0.6f * startGain;
            } else {
                limiterGain = gainLimit * (1.0f - 0.99f) + 0.99f * startGain;
            }

            float endGain = limiterGain;
            // Each frame's gain ramps linearly from the old limiter value to the new one over the
            // frame's progress; results are clamped to the 16-bit range and stored as 4-byte
            // frames.
            for (int i = 0; i < remainingFrames; i++) {
                int off = i * 4;
                float progress = remainingFrames > 1 ? (float) i / (remainingFrames - 1) : 1.0f;
                float gain = (endGain - startGain) * progress + startGain;
                int leftInt = Math.max(-32768, Math.min(32767, Math.round(leftSumF[i] * gain)));
                int rightInt = Math.max(-32768, Math.min(32767, Math.round(rightSumF[i] * gain)));
                writeShortLE(processed, off, (short) leftInt);
                writeShortLE(processed, off + 2, (short) rightInt);
            }

            // An empty result is skipped while the voice plays; in the tail, silence of the batch
            // size is encoded instead.
            if (resultLength == 0) {
                if (!inTail) {
                    idlePolls++;
                    continue;
                }
                processed = new byte[batchFrames * 4];
            }

            // Checked on every pass; if the encoder is not set up, the error is logged and the mix
            // ends.
            if (!state.active) {
                CoroutineLog.reportError("Encoder not initialized");
                return;
            }
            if (processed.length != 0) {
                // Splits the frames into separate left and right arrays for Lame.encode, which
                // fills state.buffer; a negative return is an error and a positive one is the byte
                // count to write.
                int encFrames = processed.length / 4;
                short[] left = new short[encFrames];
                short[] right = new short[encFrames];
                for (int framePos = 0; framePos < encFrames; framePos++) {
                    int offset = framePos * 4;
                    left[framePos] = readShortLE(offset, processed);
                    right[framePos] = readShortLE(offset + 2, processed);
                }
                byte[] buf = state.buffer;
                int encoded = Lame.encode(left, right, encFrames, buf, buf.length);
                if (encoded < 0) {
                    CoroutineLog.reportError("Lame encoding error: " + encoded);
                    return;
                }
                if (encoded > 0) {
                    state.output.write(state.buffer, 0, encoded);
                }
            }

            // writtenFrames advances by what was produced, and in the tail the remaining count
            // drops by the same amount, never below 0.
            long producedFrames = processed.length / 4;
            writtenFrames += producedFrames;
            if (inTail) {
                totalTtsFrames = Math.max(0L, totalTtsFrames - producedFrames);
            }

            int progress;
            // Progress stays 0 while the voice plays and runs from 90 to 100 across the tail
            // (44100 of 88200 frames left gives 95); it is posted only when it changes.
            if (inTail) {
                progress = 90 + (int) ((fadeInSamples - totalTtsFrames) * 10L / Math.max(1L, fadeInSamples));
            } else {
                progress = 0;
            }
            if (progress != lastProgress) {
                activity.runOnUiThread(new MixingProgressRunnable(progress));
                lastProgress = progress;
            }
        }
    }
}
