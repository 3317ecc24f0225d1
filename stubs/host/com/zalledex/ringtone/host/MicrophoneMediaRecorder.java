/*
 * Stand-in for the device's MediaRecorder: the host's recorder writes no file; this one writes the
 * microphone (the WAV that HostAudio.microphone names, or silence) for the time it recorded, encoded
 * by Debian's ffmpeg into the output path as AAC in an MPEG-4 file.
 */
package com.zalledex.ringtone.host;

import android.media.MediaRecorder;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.IOException;

@Implements(MediaRecorder.class)
public class MicrophoneMediaRecorder extends ShadowMediaRecorder {
    private long startedAt;
    private long startedAtWall;

    @Implementation
    @Override
    protected void start() {
        super.start();
        startedAt = SystemClock.uptimeMillis();
        startedAtWall = System.currentTimeMillis();
    }

    @Implementation
    @Override
    protected void stop() {
        super.stop();
        String out = getOutputPath();
        if (out == null) {
            return;
        }
        // the time recorded: on the looper's clock or the wall clock, whichever ran further
        long ms = Math.max(SystemClock.uptimeMillis() - startedAt, System.currentTimeMillis() - startedAtWall);
        String seconds = String.valueOf(Math.max(0, ms) / 1000.0);
        String rate = String.valueOf(getAudioSamplingRate() > 0 ? getAudioSamplingRate() : 44100);
        String channels = String.valueOf(getAudioChannels() > 0 ? getAudioChannels() : 1);
        String input = HostAudio.microphoneWav != null ? HostAudio.microphoneWav.getAbsolutePath() : "anullsrc";
        try {
            if (HostAudio.microphoneWav != null) {
                Ffmpeg.run("ffmpeg", "-v", "quiet", "-y", "-i", input, "-af", "apad", "-t", seconds,
                        "-ar", rate, "-ac", channels, "-f", "mp4", out);
            } else {
                Ffmpeg.run("ffmpeg", "-v", "quiet", "-y", "-f", "lavfi", "-i", input, "-t", seconds,
                        "-ar", rate, "-ac", channels, "-f", "mp4", out);
            }
        } catch (IOException e) {
            throw new IllegalStateException("stop failed", e);
        }
    }
}
