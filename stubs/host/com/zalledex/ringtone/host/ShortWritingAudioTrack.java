/*
 * Stand-in for the device's audio output: the host's AudioTrack accepts byte[] writes but returns 0
 * for short[] ones and plays nothing in time; this one accepts short[] (and float[]) writes the same
 * way, a blocking write takes the time of the samples written, and the playback head (and its marker
 * notification) advances with them, so players that stream samples run for the sound's duration.
 */
package com.zalledex.ringtone.host;

import android.media.AudioFormat;
import android.media.AudioTrack;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.lang.ref.WeakReference;

@Implements(AudioTrack.class)
public class ShortWritingAudioTrack extends ShadowAudioTrack {
    /** The 16-bit samples played so far, by every track. */
    public static final java.util.concurrent.atomic.AtomicLong shortsWritten = new java.util.concurrent.atomic.AtomicLong();

    @RealObject
    private AudioTrack track;
    /** Frames written since the last flush, and the time when the last of them has sounded. */
    private volatile int written;
    private volatile long playedUntil;
    private int marker;

    @Implementation
    protected int native_write_byte(byte[] audioData, int offsetInBytes, int sizeInBytes, int format, boolean isBlocking) {
        int n = super.native_write_byte(audioData, offsetInBytes, sizeInBytes, format, isBlocking);
        return n > 0 ? play(n, isBlocking) : n;
    }

    @Implementation
    protected int native_write_short(short[] audioData, int offsetInShorts, int sizeInShorts, int format, boolean isBlocking) {
        shortsWritten.addAndGet(sizeInShorts);
        return play(sizeInShorts * 2, isBlocking) / 2;
    }

    @Implementation
    protected int native_write_float(float[] audioData, int offsetInFloats, int sizeInFloats, int format, boolean isBlocking) {
        return play(sizeInFloats * 4, isBlocking) / 4;
    }

    /** Plays the bytes after those written before: a blocking write returns when they have sounded; the marker fires when reached. */
    private int play(int bytes, boolean blocking) {
        int encoding = track.getAudioFormat();
        int frames = bytes / (track.getChannelCount() * (encoding == AudioFormat.ENCODING_PCM_FLOAT ? 4 : encoding == AudioFormat.ENCODING_PCM_8BIT ? 1 : 2));
        long start = Math.max(playedUntil, System.nanoTime());
        int before = written;
        playedUntil = start + frames * 1_000_000_000L / track.getSampleRate();
        written = before + frames;
        if (marker > before && marker <= before + frames) {
            if (blocking) sleepUntil(start + (marker - before) * 1_000_000_000L / track.getSampleRate());
            ReflectionHelpers.callStaticMethod(AudioTrack.class, "postEventFromNative", ClassParameter.from(Object.class, new WeakReference<>(track)),
                    ClassParameter.from(int.class, 3 /* NATIVE_EVENT_MARKER */), ClassParameter.from(int.class, 0), ClassParameter.from(int.class, 0),
                    ClassParameter.from(Object.class, null));
        }
        if (blocking) sleepUntil(playedUntil);
        return bytes;
    }

    /** Waits until then, while the track plays (a paused or stopped track lets a write return). */
    private void sleepUntil(long nanos) {
        long wait;
        while ((wait = nanos - System.nanoTime()) > 0 && track.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
            try {
                Thread.sleep(Math.min(20, wait / 1_000_000L), (int) (wait % 1_000_000L));
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    @Implementation
    protected int native_set_marker_pos(int marker) {
        this.marker = marker;
        return AudioTrack.SUCCESS;
    }

    @Implementation
    protected int native_get_marker_pos() {
        return marker;
    }

    @Override
    @Implementation
    protected int getPlaybackHeadPosition() {
        long left = Math.max(0, playedUntil - System.nanoTime());
        return (int) Math.max(0, written - left * track.getSampleRate() / 1_000_000_000L);
    }

    @Override
    @Implementation
    protected void flush() {
        super.flush();
        written = 0;
        playedUntil = 0;
    }
}
