/*
 * Pairs a VoiceEffect with an int id and a display label; nothing is computed.
 */
package app.voice;

/** Immutable effect entry. */
public final class EffectEntry {
    public final VoiceEffect type;
    public final int id;
    public final String label;

    public EffectEntry(VoiceEffect voiceEffect, int id, String str) {
        this.type = voiceEffect;
        this.id = id;
        this.label = str;
    }
}
