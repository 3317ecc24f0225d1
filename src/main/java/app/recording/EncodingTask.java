/*
 * Runs on its own thread for as long as RecorderService reports recording. It shares static state
 * with the service: audioRecord, stopping, paused, noiseSuppressionEnabled and amplitude. Each
 * pass reads one frame (mono from audioRecord, stereo through readStereo into left and right
 * buffers), drops it while paused, then processes, measures and encodes it. After the loop it
 * reports a read failure and stops the service if needed. It then flushes leftover processor and
 * encoder output, closes the stream and closes the encoder.
 */
package app.recording;

import android.media.AudioRecord;
import android.os.Process;
import android.util.Log;

import com.zalledex.ringtone.myrecorder.AudioProcessor;
import com.zalledex.ringtone.myrecorder.Lame;
import com.zalledex.ringtone.myrecorder.RecorderService;

import java.io.BufferedOutputStream;
import java.io.IOException;

/**
 * Background loop that reads PCM frames from AudioRecord, optionally passes them through
 * the AudioProcessor, applies software gain, and encodes to MP3 via LAME.
 */
public final class EncodingTask implements Runnable {
    private final float gain;
    private final boolean mono;
    private final AudioProcessor processor;
    private final BufferedOutputStream output;
    private final RecorderService service;

    public EncodingTask(RecorderService service, boolean mono, float gain, AudioProcessor processor, BufferedOutputStream output) {
        this.service = service;
        this.mono = mono;
        this.gain = gain;
        this.processor = processor;
        this.output = output;
    }

    @Override
    public final void run() {
        try {
            // -19 is Process.THREAD_PRIORITY_URGENT_AUDIO. If the priority cannot be set,
            // recording continues at normal priority.
            Process.setThreadPriority(-19);
        } catch (Exception e) {
            Log.w("RecordService", "Failed to set audio thread priority", e);
        }
        // Frames hold at least 1024 samples. A bufferSize of 0, a negative one or anything under
        // 1024 gives 1024, while 3584 stays 3584.
        int frameSize = Math.max(1024, RecorderService.bufferSize > 0 ? RecorderService.bufferSize : 1024);
        int processedSize = frameSize + 480;
        // For a 1024-sample frame the MP3 buffer is 2 * 1024 + 7200 = 9248 bytes.
        int mp3BufferSize = (frameSize * 2) + 7200;
        byte[] mp3Buffer = new byte[mp3BufferSize];
        short[] leftBuffer = new short[frameSize];
        short[] rightBuffer = new short[frameSize];
        // Interleaved stereo needs two samples per frame, so this buffer exists only in stereo
        // mode.
        short[] stereoBuffer = this.mono ? null : new short[frameSize * 2];
        // Allocated only if suppression is on when the thread starts. With a null buffer the
        // processing step is always skipped.
        short[] processedBuffer = RecorderService.noiseSuppressionEnabled ? new short[processedSize] : null;
        boolean failed = false;
        // With suppression on, the processor applies the gain itself, so software gain starts
        // off and is switched on only when suppression is turned off for being slow; without
        // suppression it applies from the start.
        boolean applyGain = !RecorderService.noiseSuppressionEnabled && this.gain != 1.0f;
        int readResult = 0;
        int emptyReads = 0;
        int slowFrames = 0;
        while (true) {
            // A normal stop leaves the loop with readResult 0, which is not a failure.
            if (!RecorderService.isRecording()) {
                readResult = 0;
                break;
            }
            try {
                if (this.mono) {
                    AudioRecord audioRecord = RecorderService.audioRecord;
                    if (audioRecord == null) {
                        readResult = -1;
                    } else {
                        readResult = audioRecord.read(leftBuffer, 0, frameSize);
                        // -3 and -2 are AudioRecord.ERROR_INVALID_OPERATION and ERROR_BAD_VALUE.
                        // Invalid-operation is not logged while stopping, because the recorder is
                        // being torn down.
                        if (readResult == -3) {
                            if (!RecorderService.stopping) {
                                Log.e("RecordService", "AudioRecord invalid operation (mono)");
                            }
                        } else if (readResult == -2) {
                            Log.e("RecordService", "AudioRecord bad value (mono)");
                        } else if (readResult < 0) {
                            Log.e("RecordService", "AudioRecord error (mono): " + readResult);
                        }
                    }
                } else {
                    readResult = RecorderService.readStereo(this.service, stereoBuffer, leftBuffer, rightBuffer, frameSize);
                }
                if (readResult == 0) {
                    // A run of more than 50 empty reads counts as a failure
                    if (++emptyReads > 50 && !RecorderService.stopping) {
                        failed = true;
                        readResult = -3;
                        break;
                    }
                    continue;
                }
                // A negative read during a stop is an ordinary end and is reset to 0. At any other
                // time it is a failure.
                if (readResult < 0) {
                    if (RecorderService.stopping) {
                        readResult = 0;
                    } else {
                        failed = true;
                    }
                    break;
                }
                // Any non-empty read resets the empty-read run.
                emptyReads = 0;
                // While paused, frames are still read but discarded, so nothing is encoded for the
                // pause.
                if (RecorderService.paused) {
                    continue;
                }
                short[] frame = leftBuffer;
                int count = readResult;
                if (RecorderService.noiseSuppressionEnabled && processedBuffer != null) {
                    long startTime = System.nanoTime();
                    AudioProcessor audioProcessor = this.processor;
                    // -1 stands for no processor, which keeps the raw frame in use below.
                    int processedCount = audioProcessor != null ? audioProcessor.process(leftBuffer, readResult, processedBuffer) : -1;
                    long elapsedMs = (System.nanoTime() - startTime) / 1000000;
                    // A frame taking over 8 ms counts as slow, and any faster frame resets the
                    // count. The 51st slow frame in a row turns suppression off for the whole
                    // service and releases the processor.
                    if (elapsedMs > 8) {
                        slowFrames++;
                        if (slowFrames > 50) {
                            Log.w("RecordService", "AudioProcessor is too slow (" + elapsedMs + "ms), disabling RNNoise to prevent underruns.");
                            RecorderService.noiseSuppressionEnabled = false;
                            AudioProcessor audioProcessor2 = this.processor;
                            if (audioProcessor2 != null) {
                                audioProcessor2.release();
                            }
                            applyGain = this.gain != 1.0f;
                            slowFrames = 0;
                        }
                    } else {
                        slowFrames = 0;
                    }
                    // Processed output replaces the raw frame only while suppression is still on
                    // and it produced samples; in stereo only when it has as many samples as the
                    // right channel.
                    if (RecorderService.noiseSuppressionEnabled && processedCount > 0 && (this.mono || processedCount == readResult)) {
                        count = processedCount;
                        frame = processedBuffer;
                    }
                }
                if (applyGain && count > 0 && count > 0 && this.gain != 1.0f) {
                    for (int i = 0; i < count; i++) {
                        // Samples are scaled and clamped to 16 bits. For example, gain 2.0 turns
                        // 20000 into 40000, which is stored as 32767.
                        int scaled = (int) (frame[i] * this.gain);
                        frame[i] = (short) (scaled > 32767 ? 32767 : scaled < -32768 ? -32768 : scaled);
                    }
                }
                int sum = 0;
                int peak = 0;
                for (int i = 0; i < count; i++) {
                    int abs = Math.abs(frame[i]);
                    if (abs > peak) {
                        peak = abs;
                    }
                    sum += abs;
                }
                // Average absolute level uses integer division before the factor of 8. For
                // example, sum 1000 over 4 samples gives 250 * 8 = 2000. In stereo only the left
                // channel is measured.
                RecorderService.amplitude = count > 0 ? sum / count * 8 : 0.0f;
                if (count > 0) {
                    // Mono passes the same buffer as both channels. Stereo pairs the left or
                    // processed frame with rightBuffer.
                    int encoded = Lame.encode(frame, this.mono ? frame : rightBuffer, count, mp3Buffer, mp3BufferSize);
                    // An encoder result of -1 ends the loop without counting as a failure, so no
                    // error is broadcast. The tail is still flushed and the stream closed.
                    if (encoded == -1) {
                        readResult = 0;
                        failed = false;
                        break;
                    }
                    this.output.write(mp3Buffer, 0, encoded);
                }
            } catch (IOException e) {
                // A write error is logged and ends the loop as a failure.
                Log.e("Recorder", e.toString());
                failed = true;
                break;
            }
        }
        // A failure is reported only when no stop is in progress: it broadcasts error code 2 and
        // asks the service to stop.
        if (failed && !RecorderService.stopping) {
            Log.e("RecordService", "AudioRecord read failed: " + readResult + ", stopping recording");
            try {
                this.service.sendErrorBroadcast(2);
            } catch (Exception e) {
                Log.w("RecordService", "Failed to send error broadcast", e);
            }
            try {
                this.service.stopRecording();
            } catch (Exception e) {
                Log.w("RecordService", "Failed to stop recording after read failure", e);
                // If stopping through the service throws, the recorder is stopped, released and
                // cleared here, and the service is cleaned up and shut down directly.
                try {
                    AudioRecord audioRecord = RecorderService.audioRecord;
                    if (audioRecord != null) {
                        try {
                            audioRecord.stop();
                        } catch (RuntimeException ignored) {
                        }
                        try {
                            audioRecord.release();
                        } catch (Exception ignored) {
                        }
                    }
                } catch (Exception ignored) {
                }
                RecorderService.audioRecord = null;
                this.service.cleanup();
                this.service.stopForeground(true);
                this.service.stopSelf();
            }
        }
        try {
            // Suppression turned off for slowness has already released the processor, so this
            // flush is skipped in that case.
            if (RecorderService.noiseSuppressionEnabled && processedBuffer != null) {
                AudioProcessor audioProcessor = this.processor;
                if (audioProcessor != null) {
                    // Samples still held by the processor are encoded before the encoder flush, so
                    // they come before the encoder's final bytes. In stereo the right channel, all
                    // of it encoded already, gets silence beside them.
                    int remaining = audioProcessor.flush(processedBuffer);
                    if (remaining > 0) {
                        int encoded = Lame.encode(processedBuffer, this.mono ? processedBuffer : new short[remaining], remaining, mp3Buffer, mp3BufferSize);
                        if (encoded > 0) {
                            this.output.write(mp3Buffer, 0, encoded);
                        }
                    }
                    this.processor.getStats();
                    this.processor.release();
                    // Cleared after release so nothing later treats the released processor as
                    // active.
                    RecorderService.noiseSuppressionEnabled = false;
                }
            }
            // Writes the encoder's trailing bytes, then flushes and closes the stream.
            int flushed = Lame.flushEncoder(mp3Buffer, mp3BufferSize);
            this.output.write(mp3Buffer, 0, flushed);
            this.output.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                this.output.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Outside the try, so the encoder is closed even when writing the tail threw.
        Lame.closeEncoder();
    }
}
