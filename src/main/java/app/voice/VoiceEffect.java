/*
 * Names the available voice effects; SoundTouchSession looks each one up in VoiceEffects.PRESETS.
 */
package app.voice;

public enum VoiceEffect {
    NONE,
    CHIPMUNK,
    CHILD,
    HELIUM,
    MONSTER,
    ROBOT,
    DEEP,
    FAST,
    SLOW,
    ECHO,
    CAVE,
    MEGAPHONE,
    SQUIRREL,
    UNDERWATER,
    TELEPHONE,
    MARTIAN,
    VILLAIN,
    FAN,
    ZOMBIE,
    GRAND_CANYON,
    REVERSE
}
