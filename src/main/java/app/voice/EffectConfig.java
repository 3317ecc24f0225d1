/*
 * Stores the settings of one voice effect preset: pitch, tempo and volume percents plus the
 * settings of the filter, simple, speed, tempo, echo and reverb stages. VoiceEffectPlayer reads
 * tempoPercent and volumePercent from it to derive its speed factor.
 */
package app.voice;

/** Immutable DSP configuration for a voice effect preset. */
public final class EffectConfig {
    public final double pitchPercent;
    public final double tempoPercent;
    public final double volumePercent;

    public final FilterSettings filter;
    public final SimpleEffectSettings simple;
    public final ModulationSettings tempo;
    public final ModulationSettings speed;
    public final EchoSettings echo;
    public final ReverbSettings reverb;

    /**
     * The builder passes its speed value in the slot named tempo and its tempo value in the slot
     * named speed. The assignments below swap them back, so builder.speed ends up in speed and
     * builder.tempo in tempo.
     */
    public EffectConfig(
            double pitchPercent,
            double tempoPercent,
            double volumePercent,
            FilterSettings filter,
            SimpleEffectSettings simple,
            ModulationSettings tempo,
            ModulationSettings speed,
            EchoSettings echo,
            ReverbSettings reverb) {
        this.pitchPercent = pitchPercent;
        this.tempoPercent = tempoPercent;
        this.volumePercent = volumePercent;
        this.filter = filter;
        this.simple = simple;
        this.speed = tempo;
        this.tempo = speed;
        this.echo = echo;
        this.reverb = reverb;
    }

    /** Returns a builder preset with the default settings of every stage. */
    public static EffectConfigBuilder builder() {
        // The three percents stay at 0. Speed defaults to NONE and tempo to FAST, both disabled.
        EffectConfigBuilder builder = new EffectConfigBuilder();
        builder.filter = FilterSettings.DEFAULT;
        builder.simple = SimpleEffectSettings.DEFAULT;
        builder.speed = ModulationSettings.NONE;
        builder.tempo = ModulationSettings.FAST;
        builder.echo = EchoSettings.DEFAULT;
        builder.reverb = ReverbSettings.DEFAULT;
        return builder;
    }
}
