/*
 * Shows the music scan's progress on the main thread. A message with a "path" is one audio file
 * found: the count goes up and the file is shown under it. A message without one (what DONE)
 * ends the scan: the screen goes back to ready, keeps the final count and answers OK.
 */
package common;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zalledex.ringtone.util.ScanMusic;

public final class ScanMessageHandler extends Handler {
    public static final int DONE = 1;

    public final ScanMusic activity;
    public final int kind;

    public ScanMessageHandler(ScanMusic activity, int kind) {
        super(Looper.getMainLooper());
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void handleMessage(Message msg) {
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        String path = msg.getData().getString("path");
        if (msg.what == DONE || path == null) {
            activity.countText.setText(String.valueOf(activity.scanProgress));
            activity.resetScanUi(false);
            // the library reloads what the scan stored once the screen closes
            activity.setResult(Activity.RESULT_OK);
            return;
        }
        activity.scanProgress++;
        activity.countText.setText(activity.scanProgress + "\n" + path);
    }
}
