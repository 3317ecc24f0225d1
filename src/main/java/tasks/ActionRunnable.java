/*
 * Asks the user, on the main thread, for write access that a RecoverableSecurityException offers:
 * kind 1 starts the exception's consent screen for EditTagActivity under request code 1003, whose
 * result resumes the tag write.
 */
package tasks;

import android.app.RecoverableSecurityException;
import android.content.IntentSender;
import android.util.Log;

import com.zalledex.ringtone.util.EditTagActivity;

public final class ActionRunnable implements Runnable {
    public final int kind;
    public final EditTagActivity activity;
    public final RecoverableSecurityException exception;

    public ActionRunnable(int kind, EditTagActivity activity, RecoverableSecurityException exception) {
        this.kind = kind;
        this.activity = activity;
        this.exception = exception;
    }

    @Override
    public void run() {
        try {
            IntentSender sender = exception.getUserAction().getActionIntent().getIntentSender();
            activity.startIntentSenderForResult(sender, 1003, null, 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            Log.e("EditTagActivity", "Could not ask for write access", e);
            activity.reportFailure();
        }
    }
}
