/*
 * Produces the audio file for a preview on a worker thread and then posts PreviewPlaybackTask to
 * the UI thread. A SHA-256 key built from voice, rate, pitch and text decides whether the cached
 * base WAV can be reused or must be synthesized again. Synthesis waits on a latch for up to 15
 * seconds. Each failure, interruption or stale request clears the cached key, the generating flag
 * or both, and posts a UI update. A selected effect is applied from its own cache file when
 * possible, and the plain voice is used when the effect cannot be produced.
 */
package app.listeners;

import android.net.Uri;
import android.speech.tts.Voice;
import android.util.Log;

import app.dispatch.EffectProcessor;
import app.voice.VoiceEffect;

import com.zalledex.ringtone.tts.TextToSpeechActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public final class PreviewSynthesisTask implements Runnable {
    public final TextToSpeechActivity activity;
    public final String text;
    public final float rateValue;
    public final float pitchValue;
    public final Voice voice;
    public final VoiceEffect selectedEffectSnapshot;
    public final int requestId;
    public final boolean showProgress;
    public final Uri bgmUri;
    public final int startPositionMs;
    public final float live_voice;
    public final float live_bgm;

    public PreviewSynthesisTask(TextToSpeechActivity activity,
                         String text,
                         float rateValue,
                         float pitchValue,
                         Voice voice,
                         VoiceEffect selectedEffectSnapshot,
                         int requestId,
                         boolean showProgress,
                         Uri bgmUri,
                         int startPositionMs,
                         float live_voice,
                         float live_bgm) {
        this.activity = activity;
        this.text = text;
        this.rateValue = rateValue;
        this.pitchValue = pitchValue;
        this.voice = voice;
        this.selectedEffectSnapshot = selectedEffectSnapshot;
        this.requestId = requestId;
        this.showProgress = showProgress;
        this.bgmUri = bgmUri;
        this.startPositionMs = startPositionMs;
        this.live_voice = live_voice;
        this.live_bgm = live_bgm;
    }

    @Override
    public final void run() {
        TextToSpeechActivity activity = this.activity;
        String text = this.text;
        float rateValue = this.rateValue;
        float pitchValue = this.pitchValue;
        Voice voice = this.voice;
        VoiceEffect selectedEffectSnapshot = this.selectedEffectSnapshot;
        int requestId = this.requestId;
        boolean showProgress = this.showProgress;
        Uri bgmUri = this.bgmUri;
        int startPositionMs = this.startPositionMs;
        float live_voice = this.live_voice;
        float live_bgm = this.live_bgm;
        // The base preview WAV lives under a fixed name in the cache directory and is stored back
        // on the activity for later runs.
        File tempFile = activity.tempVoiceFile;
        if (tempFile == null) {
            tempFile = new File(activity.getCacheDir(), "tts_preview_base.wav");
            activity.tempVoiceFile = tempFile;
        }

        String voiceName = voice == null ? "default" : voice.getName();
        // Example key: no voice, rate 1.0, pitch 1.0 and text "Hi" give "default|1.0|1.0|Hi". The
        // effect is not part of the key, so switching effects reuses the synthesized base file.
        String cacheKey = voiceName + "|" + rateValue + "|" + pitchValue + "|" + text;
        String cacheName;
        try {
            // SHA-256 yields 32 bytes, written as 64 lowercase hex characters. If the digest
            // cannot be obtained, the String hashCode is used instead, and that value can be
            // negative, for example "-1234".
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            byte[] hash = md.digest(cacheKey.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(hash.length * 2);
            for (byte b : hash) {
                sb.append(String.format(Locale.US, "%02x", b));
            }
            cacheName = sb.toString();
        } catch (Exception e) {
            cacheName = String.valueOf(cacheKey.hashCode());
        }
        // The name of the effect output file depends on both the TTS cache name and the chosen
        // effect.
        File effectCacheFile = activity.effectCacheFile(cacheName, selectedEffectSnapshot);

        boolean TTSCache;
        // tempVoiceKey holds the TTS cache name here. Synthesis is skipped only when the name
        // matches and the previous file still exists with data.
        synchronized (activity) {
            TTSCache = activity.tempVoiceFile != null
                    && activity.tempVoiceKey != null
                    && activity.tempVoiceKey.equals(cacheName)
                    && activity.tempVoiceFile.exists()
                    && activity.tempVoiceFile.length() > 0;

            if (activity.tempVoiceFile == null) {
                activity.tempVoiceFile = tempFile;
            }
            // A different key deletes the old base file before synthesis overwrites it, so a stale
            // file cannot be taken for the new text.
            if (!cacheName.equals(activity.tempVoiceKey)) {
                if (activity.tempVoiceFile != null) {
                    activity.tempVoiceFile.delete();
                }
            }
            // The key is recorded before synthesis finishes, and every failure path below resets
            // it to null so the next run does not trust a partial file.
            activity.tempVoiceKey = cacheName;
            activity.tempVoiceFile = tempFile;
        }

        if (!TTSCache) {
            // ResultLatch receives the success and error cells and the latch that this worker
            // thread then waits on.
            CountDownLatch latch = new CountDownLatch(1);
            boolean[] success = new boolean[]{false};
            String[] error = new String[]{null};

            activity.ttsEngine.synthesize(text,
                    rateValue,
                    pitchValue,
                    voice,
                    tempFile,
                    new ResultLatch(success, latch, error, 0));

            try {
                // A timeout is recorded as the error "timeout", which SynthesisErrorTask shows as
                // the plain synthesis-failed warning.
                if (!latch.await(15000L, TimeUnit.MILLISECONDS)) {
                    success[0] = false;
                    error[0] = "timeout";
                }
            } catch (InterruptedException e) {
                Log.w("TextToSpeechActivity", "Preview synthesis interrupted", e);
                // Setting the interrupt flag again keeps the interruption visible to the code that
                // runs this task.
                Thread.currentThread().interrupt();
                synchronized (activity) {
                    activity.tempVoiceKey = null;
                }
                if (activity.generatingRequestId == requestId) {
                    activity.generating = false;
                }
                activity.runOnUiThread(new TtsActionRunnable(activity, 3));
                return;
            }

            if (!success[0]) {
                synchronized (activity) {
                    activity.tempVoiceKey = null;
                }
                activity.runOnUiThread(new SynthesisErrorTask(activity, requestId, showProgress, error[0]));
                // generating is cleared on every early return, unless a newer preview has taken
                // it over. On success it is cleared by PreviewPlaybackTask instead.
                if (activity.generatingRequestId == requestId) {
                    activity.generating = false;
                }
                activity.runOnUiThread(new TtsActionRunnable(activity, 4));
                return;
            }

            // This check runs only after fresh synthesis; a cache hit skips it and relies on the
            // staleness check in PreviewPlaybackTask.
            if (requestId != activity.requestCounter.get()) {
                if (activity.generatingRequestId == requestId) {
                    activity.generating = false;
                }
                activity.runOnUiThread(new TtsActionRunnable(activity, 5));
                return;
            }
        }

        File previewFile = tempFile;
        if (selectedEffectSnapshot != null && selectedEffectSnapshot != VoiceEffect.NONE) {
            boolean effectReady = false;
            synchronized (activity) {
                // must hold more than a bare WAV header
                if (effectCacheFile.exists() && effectCacheFile.length() > 44) {
                    effectReady = true;
                }
            }

            if (!effectReady) {
                // If the effect fails or leaves too small a file, previewFile stays the plain TTS
                // output, so the preview still plays without the effect.
                effectReady = EffectProcessor.applyEffect(tempFile, effectCacheFile, selectedEffectSnapshot)
                        && effectCacheFile.exists() && effectCacheFile.length() > 44;
            }

            if (effectReady) {
                previewFile = effectCacheFile;
            }
        }

        if (bgmUri != null) {
            // Caching the BGM here does that work on the worker thread, before playback is set up
            // on the UI thread.
            activity.cacheBgm(bgmUri);
        }

        // Playback setup is posted to the UI thread, where the activity's MediaPlayer fields are
        // replaced.
        activity.runOnUiThread(new PreviewPlaybackTask(activity,
                requestId,
                showProgress,
                startPositionMs,
                previewFile,
                bgmUri,
                live_voice,
                live_bgm));
    }
}
