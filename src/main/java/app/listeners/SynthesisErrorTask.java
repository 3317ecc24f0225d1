/*
 * Shows the outcome of a failed preview synthesis on the UI thread, but only for the current
 * request. It clears the loading state for previews that showed progress. It then picks a message
 * from the error text and skips the message when the activity is finishing or destroyed.
 */
package app.listeners;

import android.text.TextUtils;
import android.widget.Toast;

import com.zalledex.ringtone.R;
import com.zalledex.ringtone.tts.TextToSpeechActivity;

public final class SynthesisErrorTask implements Runnable {
    public final TextToSpeechActivity activity;
    public final int requestId;
    public final boolean showProgress;
    public final String error;

    public SynthesisErrorTask(TextToSpeechActivity activity,
                       int requestId,
                       boolean showProgress,
                       String error) {
        this.activity = activity;
        this.requestId = requestId;
        this.showProgress = showProgress;
        this.error = error;
    }

    @Override
    public final void run() {
        if (requestId != activity.requestCounter.get()) {
            return;
        }
        if (showProgress) {
            activity.setLoading(false);
        }
        // The loading state is cleared before this check, so it goes away even when no message can
        // be shown.
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        String errorMessage = error;
        // Language errors get a short toast. An empty or "timeout" error gets the generic warning,
        // and any other error gets that warning followed by ": " and the error text.
        if ("ERROR_LANGUAGE_NOT_SUPPORTED".equals(errorMessage)
                || "ERROR_LANGUAGE_MISSING_DATA".equals(errorMessage)) {
            Toast.makeText(activity,
                    activity.getString(R.string.tts_error_language_not_supported),
                    Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(errorMessage) || "timeout".equals(errorMessage)) {
            activity.showWarning(activity.getString(R.string.tts_error_synthesis_failed));
            return;
        }
        activity.showWarning(activity.getString(R.string.tts_error_synthesis_failed) + ": " + errorMessage);
    }
}
