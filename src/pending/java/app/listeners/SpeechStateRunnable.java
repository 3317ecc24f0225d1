/*
 * Flips the text-to-speech activity's previewing flag and redraws its play button: mode 0 marks
 * preview as started, any other mode as stopped.
 */
package app.listeners;

import app.support.AdapterHolder;
import com.zalledex.ringtone.tts.TextToSpeechActivity;

public final class SpeechStateRunnable implements Runnable {
    public final int mode;
    public final AdapterHolder holder;

    public SpeechStateRunnable(AdapterHolder holder, int mode) {
        this.mode = mode;
        this.holder = holder;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0: {
                // holder.value must be a TextToSpeechActivity, or the cast throws
                // ClassCastException.
                AdapterHolder viewHolder = this.holder;
                ((TextToSpeechActivity) viewHolder.value).previewing = true;
                ((TextToSpeechActivity) viewHolder.value).updatePlayButton();
                break;
            }
            default: {
                AdapterHolder viewHolder = this.holder;
                ((TextToSpeechActivity) viewHolder.value).previewing = false;
                ((TextToSpeechActivity) viewHolder.value).updatePlayButton();
                break;
            }
        }
    }
}
