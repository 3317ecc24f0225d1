/*
 * The flanger stage of a preset, under the name the presets use: base delay and sweep depth in
 * ms, sweep rate in Hz, feedback and wet mix. It is fed to the native setFlanger.
 */
package app.voice;

public final class ReverbSettings {
    /** Disabled, as the builder default. */
    public static final ReverbSettings DEFAULT = new ReverbSettings(3.0f, 2.0f, 0.5f, 0.0f, 0.5f, false);
    public final float delay;
    public final float depth;
    public final float rate;
    public final float feedback;
    public final float mix;
    public final boolean enabled;

    public ReverbSettings(float delay, float depth, float rate, float feedback, float mix, boolean enabled) {
        this.delay = delay;
        this.depth = depth;
        this.rate = rate;
        this.feedback = feedback;
        this.mix = mix;
        this.enabled = enabled;
    }
}
