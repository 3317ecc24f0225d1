/*
 * The editor's decoded sound. A file is decoded with MediaExtractor and MediaCodec into 16-bit PCM
 * (interleaved when stereo), split into frames of SAMPLES_PER_FRAME samples per channel, and each
 * frame gets a gain (its loudest sample) for the waveform. Ranges of frames are written out as MP3
 * (through Lame, for MP3 sources) or as WAV, with the fade and volume chosen in the fade dialog;
 * copy keeps a range in an app clipboard that a later paste inserts at a frame.
 */
package soundfile;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import com.zalledex.ringtone.RingdroidEditActivity;
import com.zalledex.ringtone.myrecorder.Lame;

import app.ringtone.AppConstants;
import app.support.AdapterHolder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public final class SoundFile {
    /** Samples per channel in one waveform frame. */
    public static final int SAMPLES_PER_FRAME = 1024;
    /** Output formats of writeRange and writeFrom. */
    public static final int FORMAT_WAV = 0;
    public static final int FORMAT_MP3 = 1;

    /** Lower-case extensions the editor opens, mapped to the type name it shows. */
    public static final Map<String, String> supportedExtensions = new HashMap<>();
    /** True once the extension table is filled. */
    public static boolean ready;
    /** True while a decoded sound is loaded and alive; cleared when a load fails. */
    public static boolean busy;

    /** The app clipboard filled by saveRange: interleaved PCM and its layout. */
    public static short[] clipboard;
    public static int clipboardRate;
    public static int clipboardChannels;
    public static int clipboardFormat;

    static {
        String[] types = {"mp3", "MP3", "wav", "WAV", "m4a", "M4A", "aac", "AAC", "3gpp", "3GPP", "3gp", "3GPP",
                "amr", "AMR", "ogg", "OGG", "flac", "FLAC", "opus", "OPUS", "mid", "MIDI", "midi", "MIDI"};
        for (int i = 0; i < types.length; i += 2) {
            supportedExtensions.put(types[i], types[i + 1]);
        }
        ready = true;
    }

    public final File file;
    public final String filetype;
    public int sampleRate;
    public int channels;
    /** Samples per channel. */
    public int numSamples;
    public int numFrames;
    public int[] frameGains;
    public ShortBuffer samples;

    private SoundFile(File file, String filetype) {
        this.file = file;
        this.filetype = filetype;
    }

    /** Decodes a file named by its extension (MP3 and the other types MediaExtractor reads). */
    public static SoundFile load(String path, AdapterHolder progress) throws IOException {
        return decode(path, typeOf(path), progress);
    }

    /** Decodes an MPEG-4 container (also one that carries a wrong extension). */
    public static SoundFile loadM4a(String path, AdapterHolder progress) throws IOException {
        return decode(path, "M4A", progress);
    }

    /** Decodes a file that is played back through an AudioTrack rather than a MediaPlayer. */
    public static SoundFile loadWithTrack(String path, AdapterHolder progress) throws IOException {
        return decode(path, typeOf(path), progress);
    }

    private static String typeOf(String path) {
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        String type = dot >= 0 ? supportedExtensions.get(name.substring(dot + 1).toLowerCase(Locale.ROOT)) : null;
        return type != null ? type : "UNKNOWN";
    }

    /**
     * Runs the first audio track through its decoder and gathers the PCM output. The progress
     * listener gets the fraction read so far; when it answers false (the load was cancelled) the
     * decode stops and the part read so far is kept. Returns null when the file has no audio track.
     */
    private static SoundFile decode(String path, String type, AdapterHolder progress) throws IOException {
        busy = false;
        File file = new File(path);
        if (!file.exists()) {
            throw new java.io.FileNotFoundException(path);
        }
        MediaExtractor extractor = new MediaExtractor();
        MediaCodec codec = null;
        try {
        extractor.setDataSource(file.getPath());
        MediaFormat format = null;
        int track = -1;
        for (int i = 0; i < extractor.getTrackCount(); i++) {
            MediaFormat f = extractor.getTrackFormat(i);
            String mime = f.getString(MediaFormat.KEY_MIME);
            if (mime != null && mime.startsWith("audio/")) {
                format = f;
                track = i;
                break;
            }
        }
        if (track < 0) {
            extractor.release();
            return null;
        }
        extractor.selectTrack(track);
        SoundFile sound = new SoundFile(file, type);
        sound.sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
        sound.channels = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
        long durationUs = format.containsKey(MediaFormat.KEY_DURATION) ? format.getLong(MediaFormat.KEY_DURATION) : 0;

        codec = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME));
        codec.configure(format, null, null, 0);
        codec.start();
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        // Grows as output arrives; starts at the expected size when the duration is known.
        long expected = durationUs > 0 ? durationUs * sound.sampleRate / 1000000L * sound.channels : 0;
        ShortBuffer pcm = ShortBuffer.allocate((int) Math.max(1 << 16, Math.min(expected + 4096, Integer.MAX_VALUE / 4)));
        boolean inputDone = false;
        boolean outputDone = false;
        int idleAfterEnd = 0;
        long fileSize = Math.max(1, file.length());
        long bytesRead = 0;
        while (!outputDone) {
            if (!inputDone) {
                int inIndex = codec.dequeueInputBuffer(10000);
                if (inIndex >= 0) {
                    ByteBuffer in = codec.getInputBuffer(inIndex);
                    int size = extractor.readSampleData(in, 0);
                    if (size < 0) {
                        codec.queueInputBuffer(inIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                        inputDone = true;
                    } else {
                        codec.queueInputBuffer(inIndex, 0, size, extractor.getSampleTime(), 0);
                        bytesRead += size;
                        extractor.advance();
                        if (progress != null && !progress.onProgress((double) bytesRead / fileSize)) {
                            // Cancelled: the part decoded so far is kept.
                            break;
                        }
                    }
                }
            }
            int outIndex = codec.dequeueOutputBuffer(info, 10000);
            if (outIndex >= 0) {
                if (info.size > 0) {
                    ByteBuffer out = codec.getOutputBuffer(outIndex);
                    out.position(info.offset);
                    out.limit(info.offset + info.size);
                    ShortBuffer shorts = out.slice().order(ByteOrder.LITTLE_ENDIAN).asShortBuffer();
                    if (pcm.remaining() < shorts.remaining()) {
                        ShortBuffer bigger = ShortBuffer.allocate((pcm.capacity() + shorts.remaining()) * 3 / 2);
                        pcm.flip();
                        bigger.put(pcm);
                        pcm = bigger;
                    }
                    pcm.put(shorts);
                }
                codec.releaseOutputBuffer(outIndex, false);
                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    outputDone = true;
                }
            } else if (outIndex == MediaCodec.INFO_TRY_AGAIN_LATER && inputDone && ++idleAfterEnd > 100) {
                // All input is in but the codec gives nothing more (and no end flag): stop.
                break;
            } else if (outIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                MediaFormat outFormat = codec.getOutputFormat();
                if (outFormat.containsKey(MediaFormat.KEY_SAMPLE_RATE)) {
                    sound.sampleRate = outFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                }
                if (outFormat.containsKey(MediaFormat.KEY_CHANNEL_COUNT)) {
                    sound.channels = outFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
                }
            }
        }
        codec.stop();
        codec.release();
        extractor.release();
        pcm.flip();
        sound.setSamples(pcm);
        busy = true;
        return sound;
        } catch (Throwable e) {
            if (codec != null) {
                codec.release();
            }
            extractor.release();
            throw e;
        }
    }

    /** Keeps the PCM and works out the frame gains shown by the waveform. */
    private void setSamples(ShortBuffer pcm) {
        samples = pcm;
        numSamples = pcm.limit() / Math.max(1, channels);
        numFrames = (numSamples + SAMPLES_PER_FRAME - 1) / SAMPLES_PER_FRAME;
        frameGains = new int[numFrames];
        for (int f = 0; f < numFrames; f++) {
            int from = f * SAMPLES_PER_FRAME * channels;
            int to = Math.min(pcm.limit(), from + SAMPLES_PER_FRAME * channels);
            int max = 0;
            for (int i = from; i < to; i++) {
                int v = Math.abs((int) pcm.get(i));
                if (v > max) {
                    max = v;
                }
            }
            frameGains[f] = max;
        }
    }

    public int getNumFrames() {
        return numFrames;
    }

    public int[] getFrameGains() {
        return frameGains;
    }

    public int getSamplesPerFrame() {
        return SAMPLES_PER_FRAME;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public int getChannels() {
        return channels;
    }

    public int sampleRate() {
        return sampleRate;
    }

    public int channelCount() {
        return channels;
    }

    /** Samples per channel, the unit the AudioTrack player counts in. */
    public int frameCount() {
        return numSamples;
    }

    /** The whole PCM, rewound. */
    public ShortBuffer buffer() {
        ShortBuffer copy = samples.duplicate();
        copy.rewind();
        return copy;
    }

    public String getFiletype() {
        return filetype;
    }

    public String getTypeName() {
        return filetype;
    }

    /** The format this sound is written in: MP3 for MP3 sources, WAV otherwise. */
    public int getFormat() {
        return "MP3".equals(filetype) ? FORMAT_MP3 : FORMAT_WAV;
    }

    /** True when a fade or a volume change is set for this MP3 sound. */
    public boolean isEdited() {
        return "MP3".equals(filetype)
                && (AppConstants.sortOrder != 0 || AppConstants.repeatMode != 0
                || AppConstants.volume != AppConstants.cutVolumeLevel);
    }

    /** An edited sound must be written to the temp file before it is played. */
    public boolean isPending() {
        return isEdited();
    }

    /**
     * Byte offset of a frame in a constant-bit-rate MP3 file, or -1 when the file cannot be cut
     * into byte ranges (any other type).
     */
    public int getSeekableFrameOffset(int frame) {
        if (!"MP3".equals(filetype) || numFrames <= 0 || frame < 0 || frame > numFrames) {
            return -1;
        }
        return (int) (file.length() * (long) frame / numFrames);
    }

    /** Copies frames [startFrame, endFrame) into the app clipboard. */
    public int saveRange(RingdroidEditActivity activity, int startFrame, int endFrame) {
        clipboard = slice(startFrame, endFrame);
        clipboardRate = sampleRate;
        clipboardChannels = channels;
        clipboardFormat = getFormat();
        AppConstants.isUpdating = true;
        AppConstants.fileExtension = activity.extension;
        AppConstants.clipboardDecoded = activity.useAudioTrack;
        // A paste makes the sound this much longer; the paste preview's player adds it.
        AppConstants.previewOffset = (double) clipboard.length / Math.max(1, channels) / Math.max(1, sampleRate);
        return 0;
    }

    /**
     * A cut: the frames [startFrame, endFrame) go to the app clipboard and the sound without them
     * is written into outFile.
     */
    public int writeRange(RingdroidEditActivity activity, File outFile, int startFrame, int endFrame, int format)
            throws IOException {
        saveRange(activity, startFrame, endFrame);
        short[] head = slice(0, startFrame);
        short[] tail = slice(endFrame, numFrames);
        short[] out = new short[head.length + tail.length];
        System.arraycopy(head, 0, out, 0, head.length);
        System.arraycopy(tail, 0, out, head.length, tail.length);
        write(outFile, out, format, 0, 0, 1.0f);
        return 0;
    }

    /**
     * Writes the sound with the clipboard inserted at frame into outFile. The clipboard must have
     * this sound's sample rate and channel count, else AppConstants.formatMismatch is returned and
     * nothing is written.
     */
    public int writeFrom(RingdroidEditActivity activity, File outFile, int frame, int format) throws IOException {
        if (clipboard == null || clipboardRate != sampleRate || clipboardChannels != channels) {
            return AppConstants.formatMismatch;
        }
        short[] head = slice(0, frame);
        short[] tail = slice(frame, numFrames);
        short[] out = new short[head.length + clipboard.length + tail.length];
        System.arraycopy(head, 0, out, 0, head.length);
        System.arraycopy(clipboard, 0, out, head.length, clipboard.length);
        System.arraycopy(tail, 0, out, head.length + clipboard.length, tail.length);
        write(outFile, out, format, 0, 0, 1.0f);
        return 0;
    }

    /**
     * Writes frames [startFrame, endFrame), or with keepOutside the sound without them, applying a
     * fade in and out of the given seconds and a volume factor.
     */
    public void writeFile(File outFile, int startFrame, int endFrame, boolean keepOutside, int fadeInSec,
            int fadeOutSec, float volume) throws IOException {
        short[] out;
        if (keepOutside) {
            short[] head = slice(0, startFrame);
            short[] tail = slice(endFrame, numFrames);
            out = new short[head.length + tail.length];
            System.arraycopy(head, 0, out, 0, head.length);
            System.arraycopy(tail, 0, out, head.length, tail.length);
        } else {
            out = slice(startFrame, endFrame);
        }
        write(outFile, out, getFormat(), fadeInSec, fadeOutSec, volume);
    }

    /** Interleaved samples of frames [startFrame, endFrame), clamped to the sound. */
    private short[] slice(int startFrame, int endFrame) {
        int total = samples.limit();
        int from = (int) Math.min(total, Math.max(0L, (long) startFrame * SAMPLES_PER_FRAME * channels));
        int to = (int) Math.min(total, Math.max(0L, (long) endFrame * SAMPLES_PER_FRAME * channels));
        if (to < from) {
            to = from;
        }
        short[] out = new short[to - from];
        ShortBuffer src = samples.duplicate();
        src.position(from);
        src.get(out, 0, out.length);
        return out;
    }

    private void write(File outFile, short[] pcm, int format, int fadeInSec, int fadeOutSec, float volume)
            throws IOException {
        applyGain(pcm, fadeInSec, fadeOutSec, volume);
        try (OutputStream stream = new FileOutputStream(outFile)) {
            if (format == FORMAT_MP3) {
                writeMp3(stream, pcm);
            } else {
                writeWav(stream, pcm);
            }
        }
    }

    /** Scales every sample by volume, ramping up over the first and down over the last seconds. */
    private void applyGain(short[] pcm, int fadeInSec, int fadeOutSec, float volume) {
        int frames = pcm.length / Math.max(1, channels);
        int fadeIn = Math.min(frames, fadeInSec * sampleRate);
        int fadeOut = Math.min(frames, fadeOutSec * sampleRate);
        if (fadeIn == 0 && fadeOut == 0 && volume == 1.0f) {
            return;
        }
        for (int i = 0; i < frames; i++) {
            float gain = volume;
            if (i < fadeIn) {
                gain *= (float) i / fadeIn;
            }
            if (i >= frames - fadeOut) {
                gain *= (float) (frames - 1 - i) / fadeOut;
            }
            for (int c = 0; c < channels; c++) {
                int index = i * channels + c;
                int v = Math.round(pcm[index] * gain);
                pcm[index] = (short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, v));
            }
        }
    }

    private void writeWav(OutputStream stream, short[] pcm) throws IOException {
        int dataBytes = pcm.length * 2;
        ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        header.put(new byte[]{'R', 'I', 'F', 'F'}).putInt(36 + dataBytes).put(new byte[]{'W', 'A', 'V', 'E'});
        header.put(new byte[]{'f', 'm', 't', ' '}).putInt(16).putShort((short) 1).putShort((short) channels)
                .putInt(sampleRate).putInt(sampleRate * channels * 2).putShort((short) (channels * 2))
                .putShort((short) 16);
        header.put(new byte[]{'d', 'a', 't', 'a'}).putInt(dataBytes);
        stream.write(header.array());
        ByteBuffer data = ByteBuffer.allocate(dataBytes).order(ByteOrder.LITTLE_ENDIAN);
        data.asShortBuffer().put(pcm);
        stream.write(data.array());
    }

    /** Encodes with Lame at 128 kbit/s, one block of frames at a time. */
    private void writeMp3(OutputStream stream, short[] pcm) throws IOException {
        int block = SAMPLES_PER_FRAME * 8;
        int frames = pcm.length / Math.max(1, channels);
        short[] left = new short[block];
        short[] right = new short[block];
        byte[] mp3 = new byte[(int) (1.25 * block) + 7200];
        try {
            Lame.initEncoder(channels, sampleRate, 128, channels == 1 ? 3 : 1, 5.0f, 0);
        } catch (LinkageError e) {
            throw new IOException("MP3 encoder not available", e);
        }
        try {
            for (int start = 0; start < frames; start += block) {
                int count = Math.min(block, frames - start);
                for (int i = 0; i < count; i++) {
                    int index = (start + i) * channels;
                    left[i] = pcm[index];
                    right[i] = channels > 1 ? pcm[index + 1] : pcm[index];
                }
                int encoded = Lame.encode(left, right, count, mp3, mp3.length);
                if (encoded < 0) {
                    throw new IOException("MP3 encoder error " + encoded);
                }
                stream.write(mp3, 0, encoded);
            }
            int flushed = Lame.flushEncoder(mp3, mp3.length);
            if (flushed > 0) {
                stream.write(mp3, 0, flushed);
            }
        } finally {
            Lame.closeEncoder();
        }
    }
}
