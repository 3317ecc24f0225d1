/*
 * Work handed between threads; the kind picks the job. Kinds 3, 4 and 5 report a failed copy, cut
 * or paste write (first the worker thread, then the message and the exception, which may be null)
 * in the editor's failure alert.
 */
package tasks;

import com.zalledex.ringtone.RingdroidEditActivity;

import app.ads.IdSelectionKey;
import app.ads.RingtoneSaveThread;

public final class ExecutorRetryRunnable implements Runnable {
    public final Object owner;
    public final Object first;
    public final Object second;
    public final int kind;

    public ExecutorRetryRunnable(Object owner, Object first, Object second, int kind) {
        this.owner = owner;
        this.first = first;
        this.second = second;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 3:
            case 4:
                RingdroidEditActivity.handleFatalError(((RingtoneSaveThread) owner).activity, (CharSequence) first,
                        (Exception) second);
                return;
            case 5:
                RingdroidEditActivity.handleFatalError(((IdSelectionKey) owner).activity, (CharSequence) first,
                        (Exception) second);
                return;
            case 7: {
                // EditTagActivity's save (app.ringtone.ButtonClickListener 0), first = its worker
                // executor, second = the main executor: writes the tags off the UI thread, then
                // hides the progress bar and ends the worker.
                app.ringtone.ButtonClickListener listener = (app.ringtone.ButtonClickListener) owner;
                com.zalledex.ringtone.util.EditTagActivity.saveTags(listener.activity);
                ((java.util.concurrent.Executor) second).execute(
                        () -> listener.activity.progressBar.setVisibility(android.view.View.GONE));
                ((java.util.concurrent.ExecutorService) first).shutdown();
                return;
            }
            default:
                throw new IllegalArgumentException("Unknown kind " + kind);
        }
    }
}
