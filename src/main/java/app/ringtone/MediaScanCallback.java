/*
 * When a media scan finishes, switches to the UI thread and runs FailureNotifier with action 1,
 * which returns the position result and closes EditTagActivity. The scanned path and Uri are not
 * used.
 */
package app.ringtone;

import android.media.MediaScannerConnection;
import android.net.Uri;

import com.zalledex.ringtone.util.EditTagActivity;

/**
 * Callback triggered after a media file has finished scanning.
 */
public final class MediaScanCallback implements MediaScannerConnection.OnScanCompletedListener {

    public final EditTagActivity activity;

    public MediaScanCallback(EditTagActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
        EditTagActivity a = activity;
        // The scan callback can arrive off the main thread, so finishing the activity is posted
        // with runOnUiThread.
        a.runOnUiThread(new FailureNotifier(a, 1));
    }
}
