/*
 * Holder whose variant decides how the two untyped slots, payload and extra, are read. The
 * Activity/Uri constructor builds variant 9, holding a File for file URIs or a DocumentFile for a
 * tree URI, and isWritable and toString read that back. The AudioFormatInfo constructor builds
 * variant 0, holding the format and, for rates other than 44100, an AudioBuffer2. Resample carries
 * that object's buffered frames and read position from call to call, so chunks must arrive in
 * stream order. Methods cast the slots without checking variant, so each one may be called only on
 * a holder whose slots hold the types it expects.
 */
package app.listeners;

import android.app.Activity;
import android.net.Uri;
import android.util.Log;

import androidx.documentfile.provider.DocumentFile;

import java.io.File;
import java.io.IOException;
import java.net.URI;

public final class MultiHolder {
    // Selects which role this holder plays; payload and extra are interpreted accordingly
    public final int variant;
    public Object payload;
    public Object extra;

    public MultiHolder(Activity activity, Uri uri) throws IOException {
        this.variant = 9;
        // The scheme match is case-insensitive, and a file URI leaves extra null, which is how
        // isWritable and toString tell this form apart.
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            this.payload = new File(URI.create(uri.toString()));
            return;
        }
        try {
            // Flag value 3 asks for both the read (1) and write (2) grants, so access to the tree
            // persists beyond the current session.
            activity.getContentResolver().takePersistableUriPermission(uri, 3);
        } catch (Exception e) {
            // Any failure here is rethrown as IOException, so the caller handles a single checked
            // type and no holder is created.
            throw new IOException(e);
        }
        this.extra = DocumentFile.fromTreeUri(activity, uri);
    }

    public MultiHolder(AudioFormatInfo audioFormatInfo) {
        this.variant = 0;
        this.payload = audioFormatInfo;
        // Only resample when the source rate differs from 44.1 kHz
        this.extra = (audioFormatInfo == null || audioFormatInfo.sampleRate == 44100) ? null : new AudioBuffer2(audioFormatInfo.sampleRate);
    }

    public MultiHolder(int variant, Object payload, Object extra) {
        this.variant = variant;
        this.payload = payload;
        this.extra = extra;
    }

    /**
     * Fills the same slots as the three-argument constructor, with extra and payload in the
     * opposite argument order.
     */
    public MultiHolder(Object extra, Object payload, int variant, boolean flag) {
        this.variant = variant;
        this.extra = extra;
        this.payload = payload;
    }

    /**
     * Without a DocumentFile the answer is the File's canWrite. Otherwise the caller needs a write
     * grant and the document must allow writing.
     */
    public boolean isWritable() {
        DocumentFile document = (DocumentFile) this.extra;
        if (document == null) {
            return ((File) this.payload).canWrite();
        }
        return document.canWrite();
    }

    public void deleteTempFile() {
        // A null extra or a file that is already gone is a no-op; a failed delete only logs a
        // warning and never throws.
        File file = (File) this.extra;
        if (file != null && file.exists() && !file.delete()) {
            Log.w("VoiceEffectProcessor", "Failed to delete temp file: " + file.getAbsolutePath());
        }
    }

    /**
     * Takes 16-bit little-endian PCM and returns interleaved stereo. Mono is widened first, then
     * resampled when an AudioBuffer2 resampler exists. Null or empty input returns an empty array.
     */
    public byte[] resample(byte[] data) {
        if (data == null || data.length == 0) {
            return new byte[0];
        }
        AudioFormatInfo audioFormatInfo = (AudioFormatInfo) this.payload;
        if (audioFormatInfo != null && audioFormatInfo.channels == 1) {
            if (data.length == 0) {
                data = new byte[0];
            } else {
                // Duplicate each 16-bit mono sample into the left and right channel
                byte[] stereo = new byte[data.length * 2];
                for (int i = 0; i < data.length; i += 2) {
                    int target = i * 2;
                    stereo[target] = data[i];
                    int next = i + 1;
                    stereo[target + 1] = data[next];
                    stereo[target + 2] = data[i];
                    stereo[target + 3] = data[next];
                }
                data = stereo;
            }
        }
        AudioBuffer2 resampler = (AudioBuffer2) this.extra;
        if (resampler == null) {
            return data;
        }
        // step is how many input frames the read position advances per output frame, so a value
        // below 1 produces more frames than it consumes.
        double step = resampler.sampleRatio;
        if (data.length == 0) {
            return new byte[0];
        }
        // A frame is 4 bytes of stereo; trailing bytes that do not fill a whole frame are ignored.
        int frames = data.length / 4;
        if (frames <= 0) {
            return new byte[0];
        }
        // The array needs two shorts per frame for the stored frames plus the new ones; growth at
        // least doubles with a 4096-short floor and keeps the stored prefix.
        int required = (frames + resampler.sampleCount) * 2;
        short[] samples = resampler.samples;
        if (samples.length < required) {
            short[] grown = new short[Math.max(required, Math.max(4096, samples.length * 2))];
            int stored = resampler.sampleCount;
            if (stored > 0) {
                System.arraycopy(resampler.samples, 0, grown, 0, stored * 2);
            }
            resampler.samples = grown;
        }
        int writeIndex = resampler.sampleCount * 2;
        int readIndex = 0;
        while (true) {
            int lastByte = readIndex + 3;
            if (lastByte < data.length) {
                short[] buffer = resampler.samples;
                int rightIndex = writeIndex + 1;
                // Little-endian decode: the high byte is shifted with its sign and the low byte is
                // masked so it is not sign-extended. For example, bytes 0x34, 0x12 give 4660 and
                // bytes 0xFF, 0xFF give -1.
                buffer[writeIndex] = (short) ((data[readIndex + 1] << 8) | (data[readIndex] & 255));
                writeIndex += 2;
                buffer[rightIndex] = (short) ((data[lastByte] << 8) | (data[readIndex + 2] & 255));
                readIndex += 4;
            } else {
                resampler.sampleCount += frames;
                if (resampler.sampleCount < 2) {
                    // With too few frames so far, nothing is emitted, but the frames stay buffered
                    // for the next call.
                    return new byte[0];
                }
                // Keep enough frames after the last position for the filter taps
                double lastPosition = resampler.sampleCount - 9;
                double position = resampler.readPosition;
                if (position > lastPosition) {
                    resampler.trimConsumed();
                    return new byte[0];
                }
                // Counts the positions pos, pos+step, and so on that do not pass lastPosition. For
                // example, pos 0, last 91 and step 0.5 give floor(182)+1 = 183 frames.
                int outputFrames = ((int) Math.floor((lastPosition - position) / step)) + 1;
                if (outputFrames <= 0) {
                    resampler.trimConsumed();
                    return new byte[0];
                }
                byte[] output = new byte[outputFrames * 4];
                int outputIndex = 0;
                for (int frame = 0; frame < outputFrames; frame++) {
                    int base = (int) Math.floor(resampler.readPosition);
                    double fraction = resampler.readPosition - base;
                    double weightSum = 0.0d;
                    double left = 0.0d;
                    double right = 0.0d;
                    // 16-tap Blackman-windowed sinc interpolation around the current position
                    for (int tap = 0; tap < 16; tap++) {
                        // Taps before the first stored frame or after the last one reuse the edge
                        // frame.
                        int sampleFrame = (base + tap) - 7;
                        if (sampleFrame < 0) {
                            sampleFrame = 0;
                        } else {
                            int frameCount = resampler.sampleCount;
                            if (sampleFrame >= frameCount) {
                                sampleFrame = frameCount - 1;
                            }
                        }
                        double offset = (tap - 7) - fraction;
                        double cutoff = resampler.cutoffRatio;
                        double window = 0.0d;
                        // windowPosition works out to tap minus fraction, so for a nonzero
                        // fraction the first tap falls below 0 and gets zero weight.
                        double windowPosition = offset + 7.0d;
                        if (windowPosition >= 0.0d && windowPosition <= 15.0d) {
                            double angle = (windowPosition * 6.283185307179586d) / 15.0d;
                            window = (Math.cos(angle * 2.0d) * 0.08d) + (0.42d - (Math.cos(angle) * 0.5d));
                        }
                        // A cutoffRatio of 0.5 gives the plain sinc of the offset; smaller values
                        // stretch the sinc and lower the passband.
                        double scale = cutoff * 2.0d;
                        double scaledOffset = offset * scale;
                        double sinc;
                        if (scaledOffset == 0.0d) {
                            sinc = 1.0d;
                        } else {
                            double phase = scaledOffset * 3.141592653589793d;
                            sinc = Math.sin(phase) / phase;
                        }
                        double weight = scale * sinc * window;
                        weightSum += weight;
                        int sampleIndex = sampleFrame * 2;
                        left = (resampler.samples[sampleIndex] * weight) + left;
                        right = (resampler.samples[sampleIndex + 1] * weight) + right;
                    }
                    // Dividing by the summed weights gives unity gain for a constant signal, so
                    // the scale factor and the window shape do not change the level.
                    if (weightSum != 0.0d) {
                        left /= weightSum;
                        right /= weightSum;
                    }
                    // Rounded results are clamped to the 16-bit range before being written back
                    // little-endian.
                    int leftSample = (int) Math.round(left);
                    if (leftSample > 32767) {
                        leftSample = 32767;
                    } else if (leftSample < -32768) {
                        leftSample = -32768;
                    }
                    int rightRounded = (int) Math.round(right);
                    short rightSample = rightRounded > 32767 ? (short) 32767 : rightRounded < -32768 ? (short) -32768 : (short) rightRounded;
                    int next = outputIndex + 1;
                    output[outputIndex] = (byte) (leftSample & 255);
                    output[next] = (byte) ((leftSample >> 8) & 255);
                    output[outputIndex + 2] = (byte) (rightSample & 255);
                    output[outputIndex + 3] = (byte) ((rightSample >> 8) & 255);
                    outputIndex += 4;
                    // The read position is kept in the resampler, so the next call continues
                    // exactly where this one stopped.
                    resampler.readPosition += step;
                }
                resampler.trimConsumed();
                return output;
            }
        }
    }

    /**
     * Variant 9 prints the file or document URI.
     */
    @Override
    public String toString() {
        switch (this.variant) {
            case 9:
                DocumentFile document = (DocumentFile) this.extra;
                // For the File form, Uri.fromFile gives a file URI string; otherwise the
                // DocumentFile's own URI is used.
                return (document == null ? Uri.fromFile((File) this.payload) : document.getUri()).toString();
            default:
                return super.toString();
        }
    }
}
