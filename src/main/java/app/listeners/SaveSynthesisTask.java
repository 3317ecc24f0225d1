/*
 * Builds the saved ringtone on a worker thread. It synthesizes the text to a WAV in the cache
 * directory, waiting up to 30 seconds on a latch, and applies the selected voice effect when that
 * succeeds. It copies the chosen BGM from its content URI into a cache file, then submits a mixing
 * job to the activity's preview executor. A TtsSaveCallback receives the voice name, the text and
 * the intermediate files. Synthesis failures and any exception are reported to the UI thread
 * through DispatchRunnable, and the pending mix is stored as a Future under the activity's task
 * lock.
 */
package app.listeners;

import android.util.Log;

import app.coroutine.DispatchRunnable;
import app.dispatch.EffectProcessor;
import app.emojicompat.TaskRunnable;
import app.voice.VoiceEffect;

import com.zalledex.ringtone.tts.TextToSpeechActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public final class SaveSynthesisTask implements Runnable {
    public final TextToSpeechActivity activity;
    public final String text;
    public final float rateValue;
    public final float pitchValue;
    public final VoiceEffect selectedEffectSnapshot;
    public final float voiceVolume;
    public final float bgmVolume;
    public final boolean isDuckingEnabled;
    public final String voiceName;

    public SaveSynthesisTask(TextToSpeechActivity activity,
                      String text,
                      float rateValue,
                      float pitchValue,
                      VoiceEffect selectedEffectSnapshot,
                      float voiceVolume,
                      float bgmVolume,
                      boolean isDuckingEnabled,
                      String voiceName) {
        this.activity = activity;
        this.text = text;
        this.rateValue = rateValue;
        this.pitchValue = pitchValue;
        this.selectedEffectSnapshot = selectedEffectSnapshot;
        this.voiceVolume = voiceVolume;
        this.bgmVolume = bgmVolume;
        this.isDuckingEnabled = isDuckingEnabled;
        this.voiceName = voiceName;
    }

    @Override
    public final void run() {
        TextToSpeechActivity activity = this.activity;
        String text = this.text;
        float rateValue = this.rateValue;
        float pitchValue = this.pitchValue;
        VoiceEffect selectedEffectSnapshot = this.selectedEffectSnapshot;
        float voiceVolume = this.voiceVolume;
        float bgmVolume = this.bgmVolume;
        boolean isDuckingEnabled = this.isDuckingEnabled;
        String voiceName = this.voiceName;
        try {
            // Unlike the preview, the save always synthesizes again into its own file, using
            // activity.selectedVoice as it is when the task runs.
            File ttsFile = new File(activity.getCacheDir(), "tts_temp.wav");
            CountDownLatch latch = new CountDownLatch(1);
            boolean[] success = new boolean[]{false};
            String[] errorMessage = new String[]{null};

            activity.ttsEngine.synthesize(text,
                    rateValue,
                    pitchValue,
                    activity.selectedVoice,
                    ttsFile,
                    new ResultLatch(success, latch, errorMessage, 1)
            );

            try {
                if (!latch.await(30000L, TimeUnit.MILLISECONDS)) {
                    success[0] = false;
                    errorMessage[0] = "timeout";
                }
            } catch (InterruptedException e) {
                Log.w("TextToSpeechActivity", "Save synthesis interrupted", e);
                Thread.currentThread().interrupt();
                // An interrupted save returns without posting any UI message.
                return;
            }

            if (!success[0]) {
                // A failure or timeout is posted to the UI thread together with the error text,
                // which is "timeout" when the wait expired.
                activity.runOnUiThread(new DispatchRunnable(25,
                        activity,
                        errorMessage[0]));
                return;
            }

            File processedTtsFile = ttsFile;
            File cleanupFile = null;
            // The effect output here only has to be non-empty. If the effect fails, the partial
            // effect file is deleted and the plain TTS file is mixed.
            if (selectedEffectSnapshot != null && selectedEffectSnapshot != VoiceEffect.NONE) {
                File effectFile = new File(activity.getCacheDir(), "tts_effect_temp.wav");
                Log.d("TextToSpeechActivity", "Applying voice effect: " + selectedEffectSnapshot.name());
                boolean effectApplied = EffectProcessor.applyEffect(ttsFile, effectFile, selectedEffectSnapshot);
                if (effectApplied && effectFile.exists() && effectFile.length() > 0) {
                    processedTtsFile = effectFile;
                    // cleanupFile is set only when the effect file is actually used, and it is
                    // handed to the callback with the TTS and BGM files.
                    cleanupFile = effectFile;
                    Log.d("TextToSpeechActivity", "Voice effect applied successfully");
                } else {
                    Log.w("TextToSpeechActivity", "Voice effect application failed, using original TTS");
                    if (effectFile.exists()) {
                        effectFile.delete();
                    }
                }
            }

            File mixedFile = new File(activity.getCacheDir(), "ringtone_output.mp3");
            File bgmFile = null;
            // BGM is included only when the flag is on and a URI is set, and it is copied in 8 KB
            // chunks until the end of the stream.
            if (activity.bgmEnabledFlag && activity.bgmUri != null) {
                File bgmTemp = new File(activity.getCacheDir(), "bgm_temp");
                // The BGM is copied from its content URI into a cache file because MixOptions
                // takes a File.
                try (InputStream is = activity.getContentResolver().openInputStream(activity.bgmUri);
                     OutputStream fos = new FileOutputStream(bgmTemp)) {
                    // openInputStream can return null; throwing here sends that case into the
                    // catch below, which deletes the partial copy.
                    if (is == null) {
                        throw new IllegalStateException("BGM InputStream is null");
                    }
                    byte[] buffer = new byte[8192];
                    int len;
                    while ((len = is.read(buffer)) != -1) {
                        fos.write(buffer, 0, len);
                    }
                    fos.flush();
                    bgmFile = bgmTemp;
                } catch (Exception e) {
                    Log.e("TextToSpeechActivity", "Failed to copy BGM file", e);
                    // A failed copy leaves bgmFile null, so mixing continues without BGM.
                    // activity.bgmEnabledFlag is still passed through unchanged.
                    bgmFile = null;
                    if (bgmTemp.exists()) {
                        bgmTemp.delete();
                    }
                }
            }

            MixOptions mixingTask = new MixOptions(processedTtsFile,
                    bgmFile,
                    voiceVolume,
                    bgmVolume,
                    isDuckingEnabled,
                    mixedFile,
                    activity.bgmEnabledFlag);
            // The mixer's ducking envelope and limiter gain start at 1.0 (unity), with no loop
            // crossfade pending.
            AudioMixer params = new AudioMixer();
            params.gainEnvelope = 1.0f;
            params.limiterGain = 1.0f;
            params.duckActive = false;
            params.duckPosition = 0;
            // A null executor throws after the callback is built; the exception is caught below
            // and reported to the UI like any other failure.
            ExecutorService executor = activity.previewExecutor;
            TtsSaveCallback onMixed = new TtsSaveCallback(activity,
                    voiceName,
                    text,
                    ttsFile,
                    cleanupFile,
                    bgmFile);
            if (executor == null) {
                throw new IllegalArgumentException("executor is null");
            }
            Future futureMixedFile = executor.submit(new TaskRunnable(params, mixingTask, onMixed, 5));

            // The Future is stored while holding taskLock, so any other code that locks it sees
            // the current mixing job.
            synchronized (activity.taskLock) {
                activity.bgmFuture = futureMixedFile;
            }
        } catch (Exception e) {
            Log.e("TextToSpeechActivity", "Error in synthesis and mixing", e);
            activity.runOnUiThread(new DispatchRunnable(26,
                    activity,
                    e));
        }
    }
}
