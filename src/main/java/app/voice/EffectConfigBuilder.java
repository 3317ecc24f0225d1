/*
 * Collects the settings of a voice effect preset in mutable fields and turns them into an
 * EffectConfig.
 */
package app.voice;

/** Builder for EffectConfig. */
public final class EffectConfigBuilder {
    public double pitchPercent;
    public double tempoPercent;
    public double volumePercent;
    public FilterSettings filter;
    public SimpleEffectSettings simple;
    public ModulationSettings speed;
    public ModulationSettings tempo;
    public EchoSettings echo;
    public ReverbSettings reverb;

    /**
     * Fields that were never set stay 0 or null; EffectConfig.builder() fills the stage defaults
     * first.
     */
    public final EffectConfig build() {
        return new EffectConfig(
                pitchPercent,
                tempoPercent,
                volumePercent,
                filter,
                simple,
                speed,
                tempo,
                echo,
                reverb);
    }
}
