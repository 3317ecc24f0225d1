/*
 * Handles the engine's init result for one TtsManager.init() call, matched to that call by a
 * generation number. Under the manager's lock it drops callbacks whose generation is no longer
 * current and copies out the engine and the callback holder. It then updates ready, picks a
 * language, attaches an utterance progress listener and posts a status runnable to the activity's
 * UI thread.
 */
package app.listeners;

import android.speech.tts.TextToSpeech;
import android.util.Log;

import com.zalledex.ringtone.tts.TextToSpeechActivity;

import java.util.Locale;

import app.ui.wrapper.MultiTypeWrapper;

public final class TtsInitListener implements TextToSpeech.OnInitListener {

    public final TtsManager manager;
    /**
     * The initGeneration value taken when init() built this listener, compared on every onInit to
     * tell a current callback from one left over by a replaced engine.
     */
    public final int generation;

    public TtsInitListener(TtsManager manager, int generation) {
        this.manager = manager;
        this.generation = generation;
    }

    @Override
    public final void onInit(int status) {
        // Check if this callback is for the current active instance.
        // If not, the TTS was recreated and this is a stale callback.
        // The field references are snapshotted under the same lock so we dispatch
        // to the correct callback holder and use the correct instance,
        // avoiding a race with a future init() call.
        TextToSpeech currentTts;
        MultiTypeWrapper cb;
        synchronized (manager.lock) {
            if (generation != manager.initGeneration) {
                Log.w("TTSManager", "Ignoring stale TTS init callback");
                return;
            }
            currentTts = manager.tts;
            cb = manager.callback;
        }
        if (currentTts == null) {
            Log.w("TTSManager", "TTS init callback received after instance was released");
            synchronized (manager.lock) {
                // Clearing ready makes preview() and synthesize() refuse work until a later init
                // succeeds.
                manager.ready = false;
            }
            if (cb != null) {
                // Kind 1 reports a failed initialization.
                ((TextToSpeechActivity) cb.delegate).runOnUiThread(new VoiceLoadTask(cb, 1));
            }
            return;
        }
        if (status == TextToSpeech.SUCCESS) {
            // ready is set under the lock before the language is chosen, so a job started now
            // already sees the engine as usable.
            synchronized (manager.lock) { manager.ready = true; }
            int result = currentTts.setLanguage(Locale.getDefault());
            if (result == TextToSpeech.LANG_MISSING_DATA
                    || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                // The result of this US English fallback is not checked, so a failure here still
                // ends in the ready report below.
                Log.w("TTSManager", "Default language not supported, trying English");
                currentTts.setLanguage(Locale.US);
            }
            // The progress listener receives this listener, and through it the manager, so
            // utterance events reach the same state this callback updated.
            currentTts.setOnUtteranceProgressListener(new TtsUtteranceListener(this));
            if (cb != null) {
                // Kind 0 reports a ready engine.
                ((TextToSpeechActivity) cb.delegate).runOnUiThread(new VoiceLoadTask(cb, 0));
            }
        } else {
            synchronized (manager.lock) { manager.ready = false; }
            Log.e("TTSManager", "TTS initialization failed with status: " + status);
            if (cb != null) {
                ((TextToSpeechActivity) cb.delegate).runOnUiThread(new VoiceLoadTask(cb, 1));
            }
        }
    }
}
