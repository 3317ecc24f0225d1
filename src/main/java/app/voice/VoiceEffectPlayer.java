/*
 * Streams audio with a voice effect applied, for a player screen that reports through a
 * MultiHolder listener. The constructor reads the effect's preset to derive a speed factor and
 * sizes a streaming AudioTrack. play() starts a "VoiceEffectStream" thread, pause() interrupts and
 * joins it, and seekTo() pauses and then restarts it. The volatile flags and thread field are
 * shared between the calling thread and the stream thread, while UI callbacks go through a
 * main-looper Handler.
 */
package app.voice;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.Looper;

import app.listeners.MultiHolder;
import app.dispatch.ScreenTaskRunnable;

/**
 * Plays audio with a voice effect applied through a streaming AudioTrack.
 */
public final class VoiceEffectPlayer {
    /**
     * Scales the reported duration and is always above zero, with 1.0 as the fallback.
     */
    public final float speedFactor;
    public final AudioInfo audioSource;
    public final VoiceEffect effect;
    public AudioTrack audioTrack;

    public final int sampleRate;
    public final int channels;

    public volatile boolean playing;
    public volatile boolean paused;
    public volatile Thread playThread;

    public MultiHolder listener;

    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** Holds the screen (extra) and this player (payload) for the end-of-playback reset. */
    public MultiHolder transition;

    /**
     * A fraction of the source from 0 to 1, clamped by seekTo and reset by stop.
     */
    public double position = 0.0;
    /**
     * Frames played so far, read by getPositionMs and reset only by stop.
     */
    public int frameIndex;

    public VoiceEffectPlayer(AudioInfo info, VoiceEffect type) {
        this.frameIndex = 0;
        this.audioSource = info;
        this.sampleRate = info.sampleRate;
        this.channels = Math.max(1, info.channelCount);
        this.effect = type;
        EffectConfig config = VoiceEffects.PRESETS.get(type);
        float factor = 1.0f;
        if (config != null) {
            // The factor is (1 + tempo/100) × (1 + volume/100). For example, tempo 20 and volume 0
            // give 1.2, and tempo -50 with volume 0 gives 0.5.
            float computed = (float) (config.tempoPercent / 100.0 + 1.0) * (float) (config.volumePercent / 100.0 + 1.0);
            if (computed > 0.0f) {
                factor = computed;
            }
        }
        this.speedFactor = factor;
        final int sampleCount;
        if (info.samples != null) {
            sampleCount = info.samples.length;
        } else if (info.sourceFile != null) {
            // The file holds 16-bit samples, so its byte length divided by 2 is the sample count.
            sampleCount = (int) (info.sourceFile.length() / 2);
        } else {
            sampleCount = 0;
        }
        int frameCount = sampleCount / channels;
        // A source rate of 0 or above 192000 falls back to 44100 for the track only, while
        // sampleRate keeps the source value.
        int trackRate =
                (sampleRate > 0 && sampleRate <= 192000)
                        ? sampleRate
                        : 44100;
        int trackChannels = Math.min(Math.max(1, channels), 2);
        int trackEncoding = AudioFormat.ENCODING_PCM_16BIT;
        int channelMask =
                trackChannels == 1 ? AudioFormat.CHANNEL_OUT_MONO : AudioFormat.CHANNEL_OUT_STEREO;
        int minBuf =
                AudioTrack.getMinBufferSize(trackRate, channelMask, trackEncoding);
        if (minBuf <= 0) {
            minBuf =
                    (trackRate * trackChannels * 2) / 4; // ~0.25s fallback
        }
        // The buffer holds at least a quarter second of audio. For 44100 Hz stereo, that is 44100
        // × 2 × 2 / 4 = 44100 bytes.
        int bufferSize = Math.max(minBuf, trackRate * trackChannels * 2 / 4);
        int frameBytes = trackChannels * 2;
        // The size is rounded up to whole frames and then to at least 8192 bytes. For example,
        // 8000 Hz mono gives 4000 bytes, which the floor raises to 8192.
        bufferSize = ((bufferSize + frameBytes - 1) / frameBytes) * frameBytes;
        bufferSize = Math.max(bufferSize, 8192);

        audioTrack =
                new AudioTrack(
                        AudioManager.STREAM_MUSIC,
                        trackRate,
                        channelMask,
                        trackEncoding,
                        bufferSize,
                        AudioTrack.MODE_STREAM);
    }

    public final int getPositionMs() {
        int framesPlayed = frameIndex;
        // For example, 22050 frames at 44100 Hz give 500 ms.
        return (int) (framesPlayed * 1000.0 / sampleRate);
    }

    public final int getDurationMs() {
        // For example, a 6,000,000 µs source gives 6000 ms, and with speedFactor 1.2 it reports
        // 5000 ms.
        return (int) ((int) (audioSource.durationUs / 1000L) / speedFactor);
    }

    public final void play() {
        // A live stream thread is only unpaused, and the track resumed; no new thread or listener
        // event is created.
        if (playThread != null && playThread.isAlive()) {
            paused = false;
            audioTrack.play();
            return;
        }

        playing = true;
        paused = false;

        if (listener != null) {
            // Posts action 2, which lets the screen refresh only if this player is still its
            // current one.
            mainHandler.post(new PlayerActionRunnable(listener, 2));
        }

        playThread =
                new Thread(new ScreenTaskRunnable(this, 23), "VoiceEffectStream");
        playThread.start();
    }

    public final void pause() {
        playing = false;
        paused = false;
        // The thread is given up to 500 ms to exit and is then dropped. The next play() therefore
        // starts a new thread, keeping position and frameIndex.
        if (playThread != null) {
            playThread.interrupt();
            try {
                playThread.join(500);
            } catch (InterruptedException ignored) {
            }
            playThread = null;
        }
        if (audioTrack != null) {
            try {
                audioTrack.pause();
                audioTrack.flush();
            } catch (Exception ignored) {
            }
        }
    }

    public final void seekTo(double position) {
        boolean resume = playThread != null && playThread.isAlive() && !paused;
        pause();
        // Out-of-range requests are clamped, so -0.2 becomes 0 and 1.5 becomes 1. Playback
        // restarts only if a thread was streaming before the pause.
        this.position = Math.max(0, Math.min(1, position));
        if (resume) {
            play();
        }
    }

    /** Stops streaming and frees the AudioTrack; the player cannot be used afterwards. */
    public final void release() {
        pause();
        if (audioTrack != null) {
            audioTrack.release();
            audioTrack = null;
        }
    }

    public final void stop() {
        playing = false;
        position = 0;
        frameIndex = 0;
        if (audioTrack != null) {
            audioTrack.stop();
            audioTrack.flush();
        }
        if (transition != null) {
            // The transition callback is posted to the main thread rather than run on the caller's
            // thread.
            mainHandler.post(new ScreenTaskRunnable(transition, 24));
        }
    }
}
