/*
 * The effect list's listener on the voice changer player: told which effect card was tapped.
 */
package voicechanger;

import app.voice.EffectEntry;

public interface VoiceChangerCallbacks {
    void onEffectSelected(EffectEntry entry);
}
