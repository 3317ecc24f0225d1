/*
 * Handles EditTagActivity's two buttons by numeric id. Id 0 starts the save in the background, and
 * any other id cancels and closes the activity.
 */
package app.ringtone;

import android.app.Activity;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.zalledex.ringtone.util.EditTagActivity;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import tasks.ExecutorRetryRunnable;

/** Button click listeners for EditTagActivity — save tag / cancel. */
public final class ButtonClickListener implements View.OnClickListener {

    public final EditTagActivity activity;
    public final int buttonId;

    public ButtonClickListener(EditTagActivity activity, int buttonId) {
        this.activity = activity;
        this.buttonId = buttonId;
    }

    @Override public void onClick(View v) {
        EditTagActivity a = activity;
        switch (buttonId) {
            case 0:
                a.progressBar.setVisibility(View.VISIBLE);
                Executor bgExec = ContextCompat.getMainExecutor(a);
                // A new single-thread executor is created on every click. It is passed to
                // ExecutorRetryRunnable together with this listener and the activity's main
                // executor obtained above.
                ScheduledExecutorService bgExecutor = Executors.newSingleThreadScheduledExecutor();
                bgExecutor.execute(new ExecutorRetryRunnable(this, bgExecutor, bgExec, 7));
                break;
            default:
                // RESULT_CANCELED tells the caller that nothing was saved.
                a.setResult(Activity.RESULT_CANCELED);
                a.finish();
                break;
        }
    }
}
