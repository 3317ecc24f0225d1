/*
 * Stand-in for the device's audio decoders, extractor side: when the app opens a sound file, the
 * file's PCM (decoded by ffmpeg) is served as the track's samples with the real sample rate and
 * channel count. The host's MediaCodec copies input to output, so the app's own decode loop runs
 * on the real audio.
 */
package com.zalledex.ringtone.host;

import android.content.Context;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.net.Uri;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

import java.io.FileDescriptor;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Map;

@Implements(MediaExtractor.class)
public class FfmpegMediaExtractor extends ShadowMediaExtractor {
    private static void serve(DataSource source, String path) {
        if (path == null) return;
        Ffmpeg.Pcm pcm;
        try {
            pcm = Ffmpeg.decode(path);
        } catch (IOException e) {
            return;
        }
        if (pcm == null) return;
        String name = path.toLowerCase();
        String mime = name.endsWith(".mp3") ? MediaFormat.MIMETYPE_AUDIO_MPEG : name.endsWith(".wav") ? MediaFormat.MIMETYPE_AUDIO_RAW
                : name.endsWith(".ogg") || name.endsWith(".opus") ? MediaFormat.MIMETYPE_AUDIO_VORBIS
                : name.endsWith(".amr") ? MediaFormat.MIMETYPE_AUDIO_AMR_NB : MediaFormat.MIMETYPE_AUDIO_AAC;
        MediaFormat format = MediaFormat.createAudioFormat(mime, pcm.sampleRate, pcm.channels);
        long frames = pcm.data.length / 2L / pcm.channels;
        format.setLong(MediaFormat.KEY_DURATION, frames * 1_000_000L / pcm.sampleRate);
        format.setInteger(MediaFormat.KEY_PCM_ENCODING, android.media.AudioFormat.ENCODING_PCM_16BIT);
        format.setInteger(MediaFormat.KEY_BIT_RATE, pcm.sampleRate * pcm.channels * 16);
        format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 8192);
        addTrack(source, format, pcm.data);
    }

    @Implementation
    @Override
    protected void setDataSource(String path) {
        serve(DataSource.toDataSource(path), path);
        super.setDataSource(path);
    }

    @Implementation
    @Override
    protected void setDataSource(Context context, Uri uri, Map<String, String> headers) {
        serve(DataSource.toDataSource(context, uri, headers), Ffmpeg.pathOf(context, uri));
        super.setDataSource(context, uri, headers);
    }

    @Implementation
    @Override
    protected void setDataSource(FileDescriptor fd) {
        serve(DataSource.toDataSource(fd), Ffmpeg.pathOf(fd));
        super.setDataSource(fd);
    }

    @Implementation
    @Override
    protected void setDataSource(FileDescriptor fd, long offset, long length) {
        serve(DataSource.toDataSource(fd, offset, length), Ffmpeg.pathOf(fd));
        super.setDataSource(fd, offset, length);
    }

    /**
     * Hands out whole frames only, as a real decoder's output buffers hold (the host's 512-byte
     * buffers take 42 six-channel frames).
     */
    @Implementation
    protected int readSampleData(ByteBuffer buffer, int offset) {
        int track = selectedTrack();
        if (track < 0) return super.readSampleData(buffer, offset);
        int frameBytes = 2 * getTrackFormat(track).getInteger(MediaFormat.KEY_CHANNEL_COUNT);
        ByteBuffer whole = ByteBuffer.allocate(buffer.capacity() - buffer.capacity() % frameBytes);
        int size = super.readSampleData(whole, offset);
        if (size > 0) buffer.put(whole.array(), 0, size);
        return size;
    }

    /** The host extractor's selected track field, looked up once: readSampleData reads it on every sample. */
    private static final java.lang.reflect.Field SELECTED_TRACK;
    static {
        try {
            SELECTED_TRACK = ShadowMediaExtractor.class.getDeclaredField("selectedTrackIndex");
            SELECTED_TRACK.setAccessible(true);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private int selectedTrack() {
        try {
            return SELECTED_TRACK.getInt(this);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Moves the selected track's read position to timeUs (the host's extractor does not seek). */
    @Implementation
    protected void seekTo(long timeUs, int mode) {
        int track = selectedTrack();
        if (track < 0) return;
        try {
            java.lang.reflect.Field pos = ShadowMediaExtractor.class.getDeclaredField("trackSampleReadPositions");
            pos.setAccessible(true);
            MediaFormat format = getTrackFormat(track);
            int frameBytes = 2 * format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
            long frame = Math.max(0, timeUs) * format.getInteger(MediaFormat.KEY_SAMPLE_RATE) / 1_000_000L;
            ((int[]) pos.get(this))[track] = (int) (frame * frameBytes);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
