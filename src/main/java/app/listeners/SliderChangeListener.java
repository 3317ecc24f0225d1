/*
 * Routes Slider changes on the text-to-speech screen to the activity by kind: kinds 0 and 1 push
 * both volume sliders to the running preview, and kind 2 or any other kind schedules a pending
 * play. Only changes the user makes act; values set from code do nothing.
 */
package app.listeners;

import com.google.android.material.slider.Slider;
import com.zalledex.ringtone.tts.TextToSpeechActivity;

public final class SliderChangeListener implements Slider.OnChangeListener {
    public final int kind;
    public final TextToSpeechActivity activity;

    public SliderChangeListener(TextToSpeechActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onValueChange(Slider slider, float value, boolean fromUser) {
        switch (kind) {
            case 0:
                if (fromUser) {
                    // Both sliders are read whichever one moved and divided by 100, so a voice
                    // slider at 80 and a music slider at 25 give 0.8 and 0.25.
                    activity.setPreviewVolumes(
                            activity.voiceVolumeSlider.getValue() / 100f,
                            activity.bgmVolumeSlider.getValue() / 100f);
                } else {
                    int mode = TextToSpeechActivity.MODE_NONE;
                }
                break;
            case 1:
                if (fromUser) {
                    activity.setPreviewVolumes(
                        activity.voiceVolumeSlider.getValue() / 100f,
                        activity.bgmVolumeSlider.getValue() / 100f);
                } else {
                    int mode = TextToSpeechActivity.MODE_NONE;
                }
                break;
            case 2: {
                int mode = TextToSpeechActivity.MODE_NONE;
                // Only a user drag schedules replay, so setting the slider from code does not
                // restart playback.
                if (fromUser) activity.schedulePendingPlay();
                break;
            }
            default: {
                int mode = TextToSpeechActivity.MODE_NONE;
                if (fromUser) {
                    activity.schedulePendingPlay();
                }
                break;
            }
        }
    }
}
