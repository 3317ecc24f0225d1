/*
 * Holds three floats and an enabled flag for the filter stage of a preset.
 */
package app.voice;

public final class FilterSettings {
    public static final FilterSettings DEFAULT =
            new FilterSettings(350f, 0.4f, 0.4f, false);
    public final float high;
    public final float low;
    public final float mid;
    public final boolean enabled;

    /**
     * The first argument is stored in low, the second in mid and the third in high.
     */
    public FilterSettings(float hz, float q, float gain, boolean enabled) {
        this.enabled = enabled;
        this.low = hz;
        this.mid = q;
        this.high = gain;
    }

    /**
     * Presets built here are always enabled, while DEFAULT is disabled.
     */
    public static FilterSettings create(float hz, float q, float gain) {
        return new FilterSettings(hz, q, gain, true);
    }
}
