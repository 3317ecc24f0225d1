/*
 * The filter stage of a preset, under the name the presets use: a biquad filter of a type (1 low
 * pass, 2 high pass, 3 band pass) with a cutoff frequency in Hz and a resonance (Q). It is fed to
 * the native setFilter.
 */
package app.voice;

public final class EchoSettings {
    /** Disabled low pass at 1000 Hz, Q 0.7, as the builder default. */
    public static final EchoSettings DEFAULT = new EchoSettings(false, 1, 1000.0f, 0.7f);
    public final boolean enabled;
    public final int type;
    public final float frequency;
    public final float resonance;

    public EchoSettings(boolean enabled, int type, float frequency, float resonance) {
        this.enabled = enabled;
        this.type = type;
        this.frequency = frequency;
        this.resonance = resonance;
    }
}
