/*
 * Starts the preview voice player, and the BGM player when there is one, in a single step while
 * holding the lock shared with the prepared listeners created in PreviewPlaybackTask. It reads the
 * same one-element flag arrays those listeners hold and returns without doing anything until the
 * voice player, and with BGM also the BGM player, is both prepared and marked started. Calling it
 * early is therefore harmless, and the first call that finds every flag set performs the start.
 */
package app.listeners;

import android.util.Log;

import com.zalledex.ringtone.tts.TextToSpeechActivity;

public final class PreviewStartTask implements Runnable {
    public final TextToSpeechActivity activity;
    public final Object startLock;
    public final boolean[] voicePrepared;
    /**
     * When false, the BGM flags are ignored and only the voice player has to be ready.
     */
    public final boolean hasBgm;
    public final boolean[] bgmPrepared;
    public final boolean[] voiceStarted;
    public final boolean[] bgmStarted;

    public PreviewStartTask(TextToSpeechActivity activity,
                     Object startLock,
                     boolean[] voicePrepared,
                     boolean hasBgm,
                     boolean[] bgmPrepared,
                     boolean[] voiceStarted,
                     boolean[] bgmStarted) {
        this.activity = activity;
        this.startLock = startLock;
        this.voicePrepared = voicePrepared;
        this.hasBgm = hasBgm;
        this.bgmPrepared = bgmPrepared;
        this.voiceStarted = voiceStarted;
        this.bgmStarted = bgmStarted;
    }

    @Override
    public final void run() {
        TextToSpeechActivity activity = this.activity;
        Object startLock = this.startLock;
        boolean[] voicePrepared = this.voicePrepared;
        boolean hasBgm = this.hasBgm;
        boolean[] bgmPrepared = this.bgmPrepared;
        boolean[] voiceStarted = this.voiceStarted;
        boolean[] bgmStarted = this.bgmStarted;
        synchronized (startLock) {
            // start only once every involved player is ready
            if (!voicePrepared[0] || (hasBgm && !bgmPrepared[0])) {
                return;
            }
            if (!voiceStarted[0]) {
                return;
            }
            if (hasBgm && !bgmStarted[0]) {
                return;
            }

            // Each start is in its own try, so a failing voice player does not keep the BGM from
            // starting, or the other way round; a player that is already playing is left alone.
            try {
                if (activity.voicePlayer != null && !activity.voicePlayer.isPlaying()) {
                    activity.voicePlayer.start();
                }
            } catch (Exception e) {
                Log.e("TextToSpeechActivity", "Voice preview start failed", e);
            }

            try {
                if (activity.bgmPlayer != null && !activity.bgmPlayer.isPlaying()) {
                    activity.bgmPlayer.start();
                }
            } catch (Exception e) {
                Log.e("TextToSpeechActivity", "BGM preview start failed", e);
            }
        }
    }
}
