/*
 * Forwards playback events from a voice effect player to the player screen. The MultiHolder
 * carries the screen in extra and the reporting player in payload, and action picks the event.
 * Actions 1 and 2 first check that the payload is still the screen's effectPlayer, then re-post
 * work to the UI thread. Action 2 hands off to action 0, which calls updatePlaybackState(true).
 */
package app.voice;

import app.listeners.MultiHolder;

import com.zalledex.ringtone.voicechanger.VoiceChangerPlayerActivity;

/**
 * Relays playback events of a voice effect player to the player screen.
 */
public final class PlayerActionRunnable implements Runnable {
    /**
     * 0 updates the screen directly, 1 dispatches action 3 on the UI thread, 3 tells the screen
     * that streaming has started, and any other value forwards to 0.
     */
    public final int action;
    public final MultiHolder target;

    public PlayerActionRunnable(MultiHolder multiHolder, int i) {
        this.action = i;
        this.target = multiHolder;
    }

    @Override
    public final void run() {
        int action = this.action;
        MultiHolder target = this.target;
        switch (action) {
            case 0:
                VoiceChangerPlayerActivity activity = (VoiceChangerPlayerActivity) target.extra;
                activity.updatePlaybackState(true);
                return;
            // A player that has been replaced since posting this event is ignored, so nothing is
            // dispatched for it.
            case 1:
                VoiceChangerPlayerActivity activity2 = (VoiceChangerPlayerActivity) target.extra;
                VoiceEffectPlayer voiceEffectPlayer = activity2.player;
                VoiceEffectPlayer voiceEffectPlayer2 = (VoiceEffectPlayer) target.payload;
                if (voiceEffectPlayer == voiceEffectPlayer2) {
                    activity2.runOnUiThread(new PlayerActionRunnable(target, 3));
                    return;
                }
                return;
            // Streaming has really started: the screen marks itself playing and starts its ticker.
            case 3:
                ((VoiceChangerPlayerActivity) target.extra).onStreamStarted((VoiceEffectPlayer) target.payload);
                return;
            default:
                VoiceChangerPlayerActivity activity3 = (VoiceChangerPlayerActivity) target.extra;
                // Only the player that is still current may update the screen.
                if (activity3.player == ((VoiceEffectPlayer) target.payload)) {
                    activity3.runOnUiThread(new PlayerActionRunnable(target, 0));
                    return;
                }
                return;
        }
    }
}
