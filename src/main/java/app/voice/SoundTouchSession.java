/*
 * Builds one native processing instance for a given sample rate and channel count, then pushes an
 * effect's settings into it in a fixed sequence: pitch, tempo and rate first, then six settings
 * groups. Every missing piece falls back to a default, so the constructor always sets every
 * parameter. Call release once the instance is no longer needed; the released flag makes any
 * repeat call do nothing.
 */
package app.voice;

/**
 * Owns a native SoundTouch instance configured with the preset of one VoiceEffect.
 * Call {@link #release()} to free the native instance.
 */
public final class SoundTouchSession {
    public final com.zalledex.ringtone.voicechanger.SoundTouchProcessor soundTouch;
    public final long instanceHandle;
    public boolean released = false;

    public SoundTouchSession(int sampleRate, int numChannels, VoiceEffect voiceEffect) {
        this.soundTouch = new com.zalledex.ringtone.voicechanger.SoundTouchProcessor();
        // The handle returned by createInstance identifies this instance in every later native
        // call.
        this.instanceHandle = this.soundTouch.createInstance(sampleRate, numChannels);

        // Look up the preset for the effect; without one, use a default EffectConfig.
        EffectConfig effectConfig = VoiceEffects.PRESETS.get(voiceEffect);
        if (effectConfig == null) {
            // An effect with no entry in PRESETS gets the builder's default EffectConfig.
            effectConfig = EffectConfig.builder().build();
        }
        this.soundTouch.setPitch(this.instanceHandle, effectConfig.pitchPercent);
        this.soundTouch.setTempo(this.instanceHandle, effectConfig.tempoPercent);
        this.soundTouch.setRate(this.instanceHandle, effectConfig.volumePercent);

        // Each settings group is replaced by its default constant when null; for example, a null
        // tempo field becomes ModulationSettings.FAST.
        FilterSettings filterSettings = effectConfig.filter;
        if (filterSettings == null) {
            filterSettings = FilterSettings.DEFAULT;
        }
        SimpleEffectSettings distortionSettings = effectConfig.simple;
        if (distortionSettings == null) {
            distortionSettings = SimpleEffectSettings.DEFAULT;
        }
        ModulationSettings tremoloSettings = effectConfig.speed;
        if (tremoloSettings == null) {
            tremoloSettings = ModulationSettings.NONE;
        }
        ModulationSettings robotSettings = effectConfig.tempo;
        if (robotSettings == null) {
            robotSettings = ModulationSettings.FAST;
        }
        EchoSettings echoSettings = effectConfig.echo;
        if (echoSettings == null) {
            echoSettings = EchoSettings.DEFAULT;
        }
        ReverbSettings reverbSettings = effectConfig.reverb;
        if (reverbSettings == null) {
            reverbSettings = ReverbSettings.DEFAULT;
        }

        // Set configuration options using config's settings.
        this.soundTouch.setEchoParameters(this.instanceHandle, filterSettings.enabled, filterSettings.low, filterSettings.mid, filterSettings.high);
        this.soundTouch.setDistortion(this.instanceHandle, distortionSettings.enabled, distortionSettings.level);
        this.soundTouch.setTremolo(this.instanceHandle, tremoloSettings.enabled, tremoloSettings.rate, tremoloSettings.depth);
        this.soundTouch.setRobot(this.instanceHandle, robotSettings.enabled, robotSettings.rate, 0, robotSettings.depth);
        this.soundTouch.setFilter(this.instanceHandle, echoSettings.enabled, echoSettings.type, echoSettings.frequency, echoSettings.resonance);
        this.soundTouch.setFlanger(this.instanceHandle, reverbSettings.enabled, reverbSettings.delay, reverbSettings.depth, reverbSettings.rate, reverbSettings.feedback, reverbSettings.mix);
    }

    public final void release() {
        // The guard makes a second release a no-op, so the native destroy runs at most once.
        if (!this.released) {
            this.soundTouch.destroyInstance(this.instanceHandle);
            this.released = true;
        }
    }
}
