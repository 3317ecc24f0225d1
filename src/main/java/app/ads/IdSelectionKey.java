/*
 * Background thread that writes the loaded sound into a temporary file in the app's files
 * directory, keeping the edited file's extension. It passes the stored frames value as the frame
 * argument of soundFile.writeFrom and stores the result in activity.writeResult. On success it
 * closes the progress dialog and posts a DispatchRunnable with the output path to the activity's
 * handler. On failure an ExecutorRetryRunnable carries the error text instead.
 */
package app.ads;

import android.util.Log;

import com.zalledex.ringtone.R;
import com.zalledex.ringtone.RingdroidEditActivity;

import app.dispatch.DispatchRunnable;
import tasks.ExecutorRetryRunnable;

import java.io.File;

public final class IdSelectionKey extends Thread {

    public final RingdroidEditActivity activity;
    public final int frames;
    public final boolean mono;
    public final double durationSec;

    public IdSelectionKey(RingdroidEditActivity activity, int frames, boolean mono, double durationSec) {
        super();
        this.activity = activity;
        this.frames = frames;
        this.mono = mono;
        this.durationSec = durationSec;
    }

    @Override
    public final void run() {
        RingdroidEditActivity activity = this.activity;
        String outDirPath = activity.getFilesDir().getAbsolutePath();
        File outDir = new File(outDirPath);
        if (!outDir.exists()) {
            outDir.mkdir();
        }
        // filename must contain a dot; otherwise lastIndexOf returns -1 and substring throws.
        String ext = activity.filename.substring(activity.filename.lastIndexOf("."));
        File outFile = new File(outDirPath + "/ringPod_temp1" + ext);
        // avoid overwriting the file that is being edited
        if (outFile.getAbsolutePath().equals(activity.filename)) {
            outFile = new File(outDirPath + "/ringPod_temp2" + ext);
        }
        String outPath = outFile.getAbsolutePath();
        try {
            {
                // Removing any leftover file first means writeFrom does not start from an earlier
                // output.
                if (outFile.exists()) {
                    outFile.delete();
                }
                activity.writeResult = activity.soundFile.writeFrom(activity, outFile, frames, activity.soundFile.getFormat());
            }
        } catch (Exception ex) {
            Log.d("RingdroidEditActivity", ex.toString());
            activity.progressDialog.dismiss();
            CharSequence error;
            // A null message is reported as a write error; a full disk passes just the no-space
            // text, with the exception set to null.
            if (ex.getMessage() == null) {
                error = activity.getResources().getText(R.string.write_error);
            } else if (ex.getMessage().equals("No space left on device")) {
                error = activity.getResources().getText(R.string.no_space_error);
                ex = null;
            } else {
                error = activity.getResources().getText(R.string.write_error);
            }
            {
                ExecutorRetryRunnable task = new ExecutorRetryRunnable(this, error, ex, 5);
                activity.handler.post(task);
                return;
            }
        }
        activity.progressDialog.dismiss();
        DispatchRunnable task = new DispatchRunnable(this, outPath, 4, false);
        activity.handler.post(task);
    }
}
