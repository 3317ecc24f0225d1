/*
 * The preview screen's progress ticker: while the preview plays it refreshes the seek bar and
 * time label and runs again 200 ms later; it stops by itself once playback stopped.
 */
package app.voice;

import com.zalledex.ringtone.voicechanger.VoiceChangerPreviewActivity;

public final class ProgressTicker implements Runnable {
    public final VoiceChangerPreviewActivity preview;

    public ProgressTicker(VoiceChangerPreviewActivity preview) {
        this.preview = preview;
    }

    @Override
    public void run() {
        preview.updateProgress();
        if (preview.isPlaying && preview.progressRunnable == this) {
            preview.handler.postDelayed(this, 200L);
        }
    }
}
