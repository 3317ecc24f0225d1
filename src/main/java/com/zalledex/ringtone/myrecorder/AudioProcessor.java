/*
 * Wraps a native audio-processing library behind a per-instance native handle, degrading to error
 * return values when the library cannot load. The static block tries the load once per class, and
 * every public method checks isLibraryAvailable first. initialize must succeed before process,
 * flush or getStats do native work. release logs statistics, then closes the handle; calling
 * initialize again closes any earlier handle first.
 */
package com.zalledex.ringtone.myrecorder;

import android.util.Log;

import app.recording.ProcessingStats;

/**
 * JNI wrapper around the native audio processing library.
 * <p>
 * This class is instance-based (not a singleton); each instance owns its own
 * native handle.
 * <p>
 * Gracefully degrades when the native library is unavailable.
 */
public class AudioProcessor {
    private static final String TAG = "AudioProcessor";

    /**
     * Set only by the static block; after it runs exactly one of the two flags is true.
     */
    public static final boolean libraryLoaded;
    public static final boolean libraryLoadFailed;

    static {
        boolean loaded = false;
        boolean failed = false;

        // Only UnsatisfiedLinkError is caught, so a missing library leaves the class usable with
        // both flags reporting failure.
        try {
            System.loadLibrary("audio_processor");
            loaded = true;
            android.util.Log.d(TAG, "Successfully loaded audio_processor");
        } catch (UnsatisfiedLinkError e) {
            failed = true;
            android.util.Log.e(TAG, "Failed to load audio_processor: " + e.getMessage());
        }

        libraryLoaded = loaded;
        libraryLoadFailed = failed;
    }

    public static boolean isLibraryAvailable() {
        return libraryLoaded && !libraryLoadFailed;
    }

    /**
     * Zero means no native instance exists; volatile so a reset by release is seen by other
     * threads.
     */
    public volatile long nativeHandle;

    public final int initialize(float scaleFactor) {
        if (!isLibraryAvailable()) {
            android.util.Log.e(TAG, "AudioProcessor library not available");
            return -1;
        }

        // Closes the previous native instance before creating a new one.
        if (nativeHandle != 0) {
            release();
        }

        // Worked cases: 0 or -2 becomes 1.5, 6.0 becomes 4.0 with a warning, 3.0 is passed
        // unchanged.
        if (scaleFactor <= 0) {
            scaleFactor = 1.5f;
        } else if (scaleFactor > 4.0f) {
            android.util.Log.w(TAG, "Scale factor " + scaleFactor + " exceeds max 4.0");
            scaleFactor = 4.0f;
        }

        long handle = nativeCreate(scaleFactor);
        // A zero handle means native creation failed; nativeHandle stays 0.
        if (handle == 0) {
            android.util.Log.e(TAG, "Failed to create native audio processor");
            return -1;
        }

        nativeHandle = handle;
        android.util.Log.d(TAG, "Initialized instance with scale factor: " + scaleFactor);
        return 0;
    }

    public final int process(short[] inBuf, int numSamples, short[] outBuf) {
        // Returns -1 without touching the buffers; otherwise the native result is returned as is.
        if (!isLibraryAvailable() || !isInitialized()) {
            return -1;
        }
        return nativeProcess(nativeHandle, inBuf, numSamples, outBuf);
    }

    public final int flush(short[] outBuf) {
        // Returns 0 rather than -1 here, so callers see no output written.
        if (!isLibraryAvailable() || !isInitialized()) {
            return 0;
        }
        return nativeFlush(nativeHandle, outBuf);
    }

    public final void release() {
        if (!isLibraryAvailable()) {
            nativeHandle = 0;
            return;
        }

        // Statistics must be read before the handle is cleared, since getStats returns null once
        // nativeHandle is 0.
        ProcessingStats stats = getStats();
        if (stats != null) {
            android.util.Log.d(TAG, stats.toString());

            // stats report the average processing time in microseconds
            double avgMs = stats.totalTimeMicros / 1000.0;
            if (avgMs > 8.0) {
                android.util.Log.w(TAG, "Performance warning: avg processing time " +
                        String.format("%.2f", avgMs) + "ms exceeds 8ms threshold");
            }

            if (stats.clippedPercent() > 5.0) {
                android.util.Log.w(TAG, "Clipping warning: " +
                        String.format("%.1f", stats.clippedPercent()) + "% samples clipped");
            }
        }

        // The field is zeroed before closing, so isInitialized and the other methods see no handle
        // while nativeClose runs.
        long handle = nativeHandle;
        nativeHandle = 0;
        if (handle != 0) {
            nativeClose(handle);
        }
    }

    public final boolean isInitialized() {
        if (!isLibraryAvailable()) {
            return false;
        }
        // Requires both a nonzero handle and the native side reporting itself initialized.
        return nativeHandle != 0 && nativeIsInitialized(nativeHandle);
    }

    public final ProcessingStats getStats() {
        if (!isLibraryAvailable() || !isInitialized()) {
            return null;
        }
        long[] data = nativeHandle != 0 ? nativeGetStats(nativeHandle) : null;
        // Fewer than four values yields null; the first four are passed in order.
        return data != null && data.length >= 4 ? new ProcessingStats(data[0], data[1], data[2], data[3]) : null;
    }

    private static native long nativeCreate(float scaleFactor);
    private static native int nativeProcess(long handle, short[] inBuf, int numSamples, short[] outBuf);
    private static native int nativeFlush(long handle, short[] outBuf);
    private static native void nativeClose(long handle);
    private static native boolean nativeIsInitialized(long handle);
    private static native long[] nativeGetStats(long handle);
}
