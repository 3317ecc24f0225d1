/*
 * Holds a rate, a depth and an enabled flag for a modulation stage.
 */
package app.voice;

public final class ModulationSettings {
    /**
     * Both presets are disabled; FAST differs from NONE only in rate 120 and depth 0.5.
     */
    public static final ModulationSettings FAST = new ModulationSettings(120f, 0.5f, false);
    public static final ModulationSettings NONE = new ModulationSettings(0f, 0f, false);

    public final float depth;
    public final boolean enabled;
    public final float rate;

    public ModulationSettings(float rate, float depth, boolean enabled) {
        this.enabled = enabled;
        this.rate = rate;
        this.depth = depth;
    }
}
