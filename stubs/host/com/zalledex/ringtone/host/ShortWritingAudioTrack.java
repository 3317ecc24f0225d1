/*
 * Stand-in for the device's audio output: the host's AudioTrack accepts byte[] writes but returns 0
 * for short[] ones; this one accepts short[] (and float[]) writes the same way, so players that
 * stream 16-bit samples run to the end.
 */
package com.zalledex.ringtone.host;

import android.media.AudioTrack;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioTrack;

@Implements(AudioTrack.class)
public class ShortWritingAudioTrack extends ShadowAudioTrack {
    /** The 16-bit samples played so far, by every track. */
    public static final java.util.concurrent.atomic.AtomicLong shortsWritten = new java.util.concurrent.atomic.AtomicLong();

    @Implementation
    protected int native_write_short(short[] audioData, int offsetInShorts, int sizeInShorts, int format, boolean isBlocking) {
        shortsWritten.addAndGet(sizeInShorts);
        return sizeInShorts;
    }

    @Implementation
    protected int native_write_float(float[] audioData, int offsetInFloats, int sizeInFloats, int format, boolean isBlocking) {
        return sizeInFloats;
    }
}
