/*
 * JNI wrapper of the native voice-effect processor: a SoundTouch instance (pitch in semitones,
 * tempo and rate changes in percent) followed by the app's own stages, echo, distortion, tremolo,
 * robot (ring modulation), biquad filter and flanger. Every call takes the handle that
 * createInstance returned; process feeds interleaved 16-bit samples and receive drains them.
 */
package com.zalledex.ringtone.voicechanger;

public final class SoundTouchProcessor {

    static {
        System.loadLibrary("voice_effects");
    }

    public native long createInstance(int sampleRate, int channels);

    public native void destroyInstance(long handle);

    public native void setPitch(long handle, double semitones);

    public native void setTempo(long handle, double percent);

    public native void setRate(long handle, double percent);

    public native void setEchoParameters(long handle, boolean enabled, float delayMs, float decay, float mix);

    public native void setDistortion(long handle, boolean enabled, float drive);

    public native void setTremolo(long handle, boolean enabled, float depth, float frequencyHz);

    public native void setRobot(long handle, boolean enabled, float frequencyHz, int waveform, float mix);

    public native void setFilter(long handle, boolean enabled, int type, float cutoffHz, float q);

    public native void setFlanger(long handle, boolean enabled, float delayMs, float depthMs, float rateHz, float feedback, float mix);

    public native void process(long handle, short[] samples, int sampleCount);

    public native int receive(long handle, short[] out, int maxSamples);

    public native void flush(long handle);
}
