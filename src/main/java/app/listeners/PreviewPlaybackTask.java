/*
 * Sets up preview playback on the UI thread once PreviewSynthesisTask has produced the voice file.
 * It first drops results whose requestId is no longer current. It then swaps in a new voice
 * MediaPlayer and, when a BGM is chosen and can be cached, a looping BGM player. Both players
 * prepare asynchronously and share a lock and one-element flag arrays with their prepared
 * listeners and a PreviewStartTask. That task starts playback only once the flags allow it. The
 * generating flag is cleared at the end whether setup succeeded or failed.
 */
package app.listeners;

import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;

import com.zalledex.ringtone.R;
import com.zalledex.ringtone.tts.TextToSpeechActivity;

import java.io.File;

public final class PreviewPlaybackTask implements Runnable {
    public final TextToSpeechActivity activity;
    public final int requestId;
    public final boolean showProgress;
    public final int startPositionMs;
    public final File previewFile;
    public final Uri bgmUri;
    public final float live_voice;
    public final float live_bgm;

    public PreviewPlaybackTask(TextToSpeechActivity activity,
                        int requestId,
                        boolean showProgress,
                        int startPositionMs,
                        File previewFile,
                        Uri bgmUri,
                        float live_voice,
                        float live_bgm) {
        this.activity = activity;
        this.requestId = requestId;
        this.showProgress = showProgress;
        this.startPositionMs = startPositionMs;
        this.previewFile = previewFile;
        this.bgmUri = bgmUri;
        this.live_voice = live_voice;
        this.live_bgm = live_bgm;
    }

    @Override
    public final void run() {
        TextToSpeechActivity activity = this.activity;
        int requestId = this.requestId;
        boolean showProgress = this.showProgress;
        int startPositionMs = this.startPositionMs;
        File previewFile = this.previewFile;
        Uri bgmUri = this.bgmUri;
        float live_voice = this.live_voice;
        float live_bgm = this.live_bgm;
        // A newer request has started, so this result is dropped without touching the players.
        // generating is cleared only if no newer preview has taken it over.
        if (requestId != activity.requestCounter.get()) {
            if (activity.generatingRequestId == requestId) {
                activity.generating = false;
            }
            activity.updatePlayButton();
            return;
        }
        // The loading state is cleared only for previews started with showProgress.
        if (showProgress) {
            activity.setLoading(false);
        }
        // With showProgress the given start position is used. Without it, the rebuild resumes
        // where the current voice player is, so 3200 ms into the old preview continues at 3200 ms.
        // A missing player or a failed query gives 0, and Math.max clamps negative positions to 0.
        int preservedPositionMs = startPositionMs;
        if (!showProgress) {
            MediaPlayer currentPlayer = activity.voicePlayer;
            if (currentPlayer != null) {
                try {
                    preservedPositionMs = Math.max(currentPlayer.getCurrentPosition(), 0);
                } catch (Exception ignored) {
                    preservedPositionMs = 0;
                }
            } else {
                preservedPositionMs = 0;
            }
        }
        // The old voice player is released before the new one is assigned, and the live voice and
        // BGM levels are applied before playback begins.
        activity.releaseVoicePlayer();
        activity.setPreviewVolumes(live_voice, live_bgm);

        boolean hasBgm = bgmUri != null;
        // The lock and flag cells are shared by both prepared listeners and tryStart; one-element
        // arrays let these separate objects read and write the same values.
        Object startLock = new Object();
        boolean[] voicePrepared = new boolean[]{false};
        boolean[] bgmPrepared = new boolean[]{false};
        boolean[] voiceStarted = new boolean[]{false};
        boolean[] bgmStarted = new boolean[]{false};
        // Duration cells are handed to the matching prepared listener, one for the voice player
        // and one for the BGM player.
        final int[] voiceDurationMs = new int[]{0};
        final int[] bgmDurationMs = new int[]{0};
        PreviewStartTask tryStart = new PreviewStartTask(activity,
                startLock,
                voicePrepared,
                hasBgm,
                bgmPrepared,
                voiceStarted,
                bgmStarted);

        try {
            activity.voicePlayer = new MediaPlayer();
            MediaPlayer voicePlayer = activity.voicePlayer;
            voicePlayer.setAudioAttributes(new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                    .build());
            voicePlayer.setDataSource(previewFile.getAbsolutePath());
            // The listener's last argument is 0 for the voice player and 1 for the BGM player, and
            // both listeners share startLock and tryStart.
            voicePlayer.setOnPreparedListener(new PreviewPreparedListener(activity,
                    voiceDurationMs,
                    startLock,
                    voicePrepared,
                    preservedPositionMs,
                    voiceStarted,
                    tryStart,
                    0));
            voicePlayer.setOnCompletionListener(new CompletionListener(activity, 0));
            voicePlayer.setOnErrorListener(new ErrorListener(activity, 0));
            // prepareAsync returns immediately, and nothing in this method calls start; that is
            // left to tryStart.
            voicePlayer.prepareAsync();

            if (hasBgm) {
                try {
                    // cacheBgm supplies a local file for the BGM URI; a missing or empty file
                    // leaves the preview voice-only.
                    File bgmFile = activity.cacheBgm(bgmUri);
                    if (bgmFile != null && bgmFile.exists() && bgmFile.length() > 0) {
                        activity.bgmPlayer = new MediaPlayer();
                        MediaPlayer bgmPlayer = activity.bgmPlayer;
                        bgmPlayer.setAudioAttributes(new AudioAttributes.Builder()
                                .setUsage(AudioAttributes.USAGE_MEDIA)
                                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                                .build());
                        // Looping keeps the BGM running under a voice track that is longer than
                        // it.
                        bgmPlayer.setLooping(true);
                        bgmPlayer.setDataSource(bgmFile.getAbsolutePath());
                        bgmPlayer.setOnPreparedListener(new PreviewPreparedListener(activity,
                                bgmDurationMs,
                                startLock,
                                bgmPrepared,
                                preservedPositionMs,
                                bgmStarted,
                                tryStart,
                                1));
                        bgmPlayer.setOnErrorListener(new ErrorListener(activity, 1));
                        bgmPlayer.prepareAsync();
                    } else {
                        Log.w("TextToSpeechActivity", "BGM preview unavailable (cache failed), playing voice-only");
                    }
                } catch (Exception e) {
                    // A BGM failure releases only the BGM player, and the voice player that is
                    // already preparing keeps going.
                    Log.e("TextToSpeechActivity", "Failed to start BGM preview playback", e);
                    activity.releaseBgmPlayer();
                }
            }
        } catch (Exception e) {
            // Any failure while setting up the voice player releases it, shows the play-preview
            // warning and refreshes the button.
            Log.e("TextToSpeechActivity", "Failed to start voice preview playback", e);
            activity.releaseVoicePlayer();
            activity.showWarning(activity.getString(R.string.tts_error_play_preview));
            activity.updatePlayButton();
        }
        // This runs on both the success and failure paths, so generating is cleared for every
        // request that passed the staleness check.
        activity.generating = false;
        activity.updatePlayButton();
    }
}
