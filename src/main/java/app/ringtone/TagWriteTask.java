/*
 * Background step for EditTagActivity that copies a local file to a content Uri and then finishes
 * the edit. It copies the file, notifies observers of the Uri, and either updates the database or
 * posts a result to the UI thread. Each failure calls reportFailure and stops early. The executor
 * running the task is shut down on every exit path.
 */
package app.ringtone;

import android.app.RecoverableSecurityException;
import android.net.Uri;
import android.util.Log;

import com.zalledex.ringtone.util.EditTagActivity;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledExecutorService;

/**
 * TagWriteTask: background tag write task for EditTagActivity.
 */
public final class TagWriteTask implements Runnable {

    private static final String TAG = "EditTagActivity";

    public final EditTagActivity activity;
    public final String fileName;
    public final Uri uri;
    public final String title;
    public final String artist;
    public final String album;
    /**
     * The executor this task runs on; it is shut down in the finally block.
     */
    public final ScheduledExecutorService bgExecutor;

    public TagWriteTask(EditTagActivity activity, String fileName,
                        Uri uri, String title, String artist, String album,
                        ScheduledExecutorService bgExecutor) {
        this.activity = activity;
        this.fileName = fileName;
        this.uri = uri;
        this.title = title;
        this.artist = artist;
        this.album = album;
        this.bgExecutor = bgExecutor;
    }

    @Override
    public void run() {
        ExecutorService executor = bgExecutor;
        try {
            try {
                File myFile = new File(fileName);
                // fileName names the local file whose contents copyFileToUri is asked to write to
                // uri. A false return is treated as failure.
                if (!activity.copyFileToUri(uri, myFile)) {
                    activity.reportFailure();
                    return;
                }
            } catch (RecoverableSecurityException lastRecoverable) {
                Log.w(TAG, "Write permission still required for Uri after retry", lastRecoverable);
                activity.reportFailure();
                return;
            } catch (Exception lastError) {
                Log.e(TAG, "Retry write failed", lastError);
                activity.reportFailure();
                return;
            }
            try {
                // Tells content observers that the Uri's data changed. A failure here is only
                // logged, and the task carries on.
                activity.getContentResolver().notifyChange(uri, null);
            } catch (Exception e) {
                try {
                    Log.w(TAG, "Failed to notifyChange for uri=" + uri, e);
                } catch (RecoverableSecurityException tagProbeRecoverable) {
                    Log.w(TAG, "Write permission still required for Uri after retry", tagProbeRecoverable);
                    activity.reportFailure();
                    return;
                } catch (Exception tagProbeError) {
                    Log.e(TAG, "Retry write failed", tagProbeError);
                    activity.reportFailure();
                    return;
                }
            }
            try {
                // The database is updated only when artistId equals this fixed value. Any other
                // value posts FailureNotifier with action 1, which returns a result and finishes
                // the activity.
                if (activity.artistId == -1314520L) {
                    activity.updateDatabase(title, artist, album);
                } else {
                    activity.runOnUiThread(new FailureNotifier(activity, 1));
                }
            } catch (RecoverableSecurityException lastRecoverable) {
                Log.w(TAG, "Write permission still required for Uri after retry", lastRecoverable);
                activity.reportFailure();
            } catch (Exception lastError) {
                Log.e(TAG, "Retry write failed", lastError);
                activity.reportFailure();
            }
        } finally {
            // Runs on every exit, including the early returns. After this task ends, the
            // single-thread executor stops and takes no further work.
            executor.shutdown();
        }
    }
}
