/*
 * Runs one deferred action against the text-to-speech activity, chosen by kind and posted to the
 * UI thread. Kind 0 starts the background-music preview, kind 1 ends loading and shows the storage
 * permission message, kind 2 restarts a speech preview that lost its player, and every other kind
 * refreshes the play button.
 */
package app.listeners;

import android.text.TextUtils;
import android.widget.Toast;

import com.zalledex.ringtone.R;
import com.zalledex.ringtone.tts.TextToSpeechActivity;

import app.voice.VoiceEffect;

public final class TtsActionRunnable implements Runnable {
    public final int kind;
    public final TextToSpeechActivity activity;

    public TtsActionRunnable(TextToSpeechActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                int mode = TextToSpeechActivity.MODE_NONE;
                // The activity may be closing by the time the posted action runs; then nothing is
                // touched.
                if (!activity.isFinishing() && !activity.isDestroyed()) {
                    activity.setLoading(true);
                    // The preview takes the settings stored in the activity's fields, not the
                    // current slider positions.
                    activity.startBgmPreview(activity.lastText, activity.pitchValue, activity.rateValue,
                            activity.voiceVolumeValue, activity.bgmVolumeValue, activity.autoDucking, activity.lastDisplayName);
                }
                return;
            }
            case 1: {
                int mode = TextToSpeechActivity.MODE_NONE;
                if (!activity.isFinishing() && !activity.isDestroyed()) {
                    activity.setLoading(false);
                    Toast.makeText(activity, R.string.permission_write_storage, Toast.LENGTH_LONG).show();
                }
                return;
            }
            case 2:
                VoiceEffect recoveryEffect = activity.effectType;
                // Recovery runs only with no effect set, a preview still marked as playing and no
                // voice player; otherwise nothing happens.
                boolean shouldRecoverMultiVoice = (recoveryEffect == null || recoveryEffect == VoiceEffect.NONE)
                        && activity.isPreviewPlaying()
                        && activity.voicePlayer == null;
                if (shouldRecoverMultiVoice) {
                    String text = activity.getInputText();
                    if (!TextUtils.isEmpty(text)) {
                        float pitch = activity.pitchSlider.getValue();
                        float rate = activity.rateSlider.getValue();
                        TtsManager tts = activity.ttsEngine;
                        if (tts != null) {
                            // The current utterance is stopped under the engine's lock, so it
                            // cannot race init() swapping the engine.
                            synchronized (tts.lock) {
                                if (tts.tts != null) {
                                    tts.tts.stop();
                                }
                            }
                        }
                        // previewing is set before preview() and updatePlayButton(), so the button
                        // shows the playing state.
                        if (tts != null) {
                            activity.previewing = true;
                            tts.preview(text, pitch, rate, activity.selectedVoice);
                        }
                        activity.updatePlayButton();
                    }
                }
                return;
            case 3: {
                int mode = TextToSpeechActivity.MODE_NONE;
                activity.updatePlayButton();
                return;
            }
            case 4: {
                int mode = TextToSpeechActivity.MODE_NONE;
                activity.updatePlayButton();
                return;
            }
            default: {
                int mode = TextToSpeechActivity.MODE_NONE;
                activity.updatePlayButton();
                return;
            }
        }
    }
}
