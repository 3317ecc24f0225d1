/*
 * Once a source Uri arrives, queues a DownloadTask for the same list position, with mode 2, on the
 * activity's executor, unless the activity is closing.
 */
package app.ringtone.player;

import android.net.Uri;

import com.google.android.gms.tasks.OnSuccessListener;
import com.zalledex.ringtone.download.RingtoneCategoryActivity;

import download.DownloadTask;

import java.util.concurrent.ExecutorService;

public final class DownloadSuccessListener implements OnSuccessListener<Uri> {

    public final RingtoneCategoryActivity activity;
    public final int position;

    public DownloadSuccessListener(RingtoneCategoryActivity activity, int position) {
        this.activity = activity;
        this.position = position;
    }

    @Override
    public void onSuccess(Uri uri) {
        if (activity.isFinishing() || activity.isDestroyed()) return;
        final ExecutorService pool = activity.executor;
        // A shut-down executor would reject execute, so a missing or stopped pool just drops the
        // result.
        if (pool == null || pool.isShutdown()) return;
        pool.execute(
                new DownloadTask(activity, position, 2, uri));
    }
}
