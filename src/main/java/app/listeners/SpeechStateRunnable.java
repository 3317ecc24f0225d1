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
                // holder.delegate must be a TextToSpeechActivity, or the cast throws
                // ClassCastException.
                AdapterHolder viewHolder = this.holder;
                ((TextToSpeechActivity) viewHolder.delegate).previewing = true;
                ((TextToSpeechActivity) viewHolder.delegate).updatePlayButton();
                break;
            }
            default: {
                AdapterHolder viewHolder = this.holder;
                ((TextToSpeechActivity) viewHolder.delegate).previewing = false;
                ((TextToSpeechActivity) viewHolder.delegate).updatePlayButton();
                break;
            }
        }
    }
}
