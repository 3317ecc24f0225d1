/*
 * Receives TextToSpeech progress callbacks and routes them by utterance id. "preview_id" events
 * post state runnables to the preview activity on its UI thread, while "synthesis_id" events
 * complete the shared ResultLatch after checking the size of the output file. The holder, latch
 * and file are read fresh from manager.ttsManager on every callback, so they are whatever the
 * manager holds at that moment. Ids other than these two are only logged on error.
 */
package app.listeners;

import android.speech.tts.UtteranceProgressListener;
import android.util.Log;

import app.coroutine.DispatchRunnable;
import app.support.AdapterHolder;

import com.zalledex.ringtone.tts.TextToSpeechActivity;

import java.io.File;

public final class TtsUtteranceListener extends UtteranceProgressListener {

    public final TtsInitListener manager;

    public TtsUtteranceListener(TtsInitListener manager) {
        this.manager = manager;
    }

    @Override
    public void onStart(String utteranceId) {
        if ("preview_id".equals(utteranceId)) {
            // The holder is null when no preview activity is registered, and then the event is
            // dropped.
            AdapterHolder activity = this.manager.manager.previewErrorSink;
            if (activity != null) {
                ((TextToSpeechActivity) activity.delegate).runOnUiThread(new SpeechStateRunnable(activity, 0));
            }
        }
    }

    @Override
    public void onDone(String utteranceId) {
        if ("preview_id".equals(utteranceId)) {
            AdapterHolder activity = this.manager.manager.previewErrorSink;
            if (activity != null) {
                ((TextToSpeechActivity) activity.delegate).runOnUiThread(new SpeechStateRunnable(activity, 1));
            }
        } else if ("synthesis_id".equals(utteranceId)) {
            ResultLatch job = this.manager.manager.synthesisCallback;
            File file = this.manager.manager.outputFile;
            // Nothing is signalled unless both a pending latch and an output file are present.
            if (job != null && file != null) {
                long len = -1L;
                try {
                    len = file.length();
                } catch (Exception e) {
                    Log.w("TTSManager", "Failed to read synthesis output length", e);
                }

                // 44 bytes is the size of a bare WAV header
                if (len <= 44L) {
                    Log.w("TTSManager", "Synthesis finished but output is empty/invalid: len=" + len);
                    job.finish("ERROR_OUTPUT_EMPTY");
                } else {
                    // The success flag is set before countDown, so a thread waiting on the latch
                    // sees it once released.
                    job.success[0] = true;
                    job.latch.countDown();
                }
            }
        }
    }

    @Override
    public void onError(String utteranceId, int errorCode) {
        // Every error is logged, whatever the utterance id.
        Log.e("TTSManager", "Utterance error: " + utteranceId + ", code=" + errorCode);
        if ("preview_id".equals(utteranceId)) {
            AdapterHolder activity = this.manager.manager.previewErrorSink;
            if (activity != null) {
                ((TextToSpeechActivity) activity.delegate).runOnUiThread(new DispatchRunnable(27, activity, "TTS speak failed"));
            }
        } else if ("synthesis_id".equals(utteranceId)) {
            ResultLatch job = this.manager.manager.synthesisCallback;
            if (job != null) {
                job.finish("TTS synthesis failed");
            }
        }
    }

    @Override
    public void onError(String utteranceId) {
        // The single-argument overload forwards with -1 as the error code.
        onError(utteranceId, -1);
    }
}
