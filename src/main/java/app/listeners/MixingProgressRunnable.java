/*
 * Runnable that writes a mixing-progress percentage, captured at construction, to the debug log
 * under the TextToSpeechActivity tag.
 */
package app.listeners;

import android.util.Log;

public final class MixingProgressRunnable implements Runnable {
    public final int percent;

    public MixingProgressRunnable(int percent) {
        this.percent = percent;
    }

    @Override // java.lang.Runnable
    public final void run() {
        Log.d("TextToSpeechActivity", "Mixing progress: " + this.percent + "%");
    }
}
