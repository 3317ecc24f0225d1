/*
 * Holds an on/off flag and a float level for one simple effect stage.
 */
package app.voice;

public final class SimpleEffectSettings {
    /**
     * Disabled, with level 1.0, as the builder default.
     */
    public static final SimpleEffectSettings DEFAULT = new SimpleEffectSettings(false, 1.0f);
    public final boolean enabled;
    public final float level;

    public SimpleEffectSettings(boolean enabled, float level) {
        this.enabled = enabled;
        this.level = level;
    }
}
