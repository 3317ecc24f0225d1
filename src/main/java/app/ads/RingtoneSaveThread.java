/*
 * Background thread that writes part of the loaded sound to storage for the edit activity, then
 * passes the outcome back through the activity's handler. Mode 0 saves the frame range through
 * soundFile.saveRange, and any other mode writes the range to a temporary file in the app's files
 * directory. Both paths store the write result in activity.writeResult and close the progress
 * dialog. They then post either a success task or an ExecutorRetryRunnable carrying the error
 * text, so result handling runs on the handler rather than on this thread.
 */
package app.ads;

import android.util.Log;

import com.zalledex.ringtone.R;
import com.zalledex.ringtone.RingdroidEditActivity;

import tasks.ExecutorRetryRunnable;

import java.io.File;

public final class RingtoneSaveThread extends Thread {

    public final RingdroidEditActivity activity;
    public final int startFrame;
    public final int endFrame;
    public final double durationSec;
    public final int mode;

    public RingtoneSaveThread(RingdroidEditActivity activity, int startFrame, int endFrame, double durationSec, int mode) {
        super();
        this.mode = mode;
        this.activity = activity;
        this.startFrame = startFrame;
        this.endFrame = endFrame;
        this.durationSec = durationSec;
    }

    private final void writeSelection() {
        RingdroidEditActivity activity = this.activity;
        try {
            {
                // The files directory is created if it is absent, so the save has a place to
                // write.
                File outDir = new File(activity.getFilesDir().getAbsolutePath());
                if (!outDir.exists()) {
                    outDir.mkdir();
                }
                activity.writeResult = activity.soundFile.saveRange(activity, startFrame, endFrame);
            }
        } catch (Exception ex) {
            Log.d("RingdroidEditActivity", ex.toString());
            activity.progressDialog.dismiss();
            CharSequence error;
            // An exception with no message is reported with the general write error.
            if (ex.getMessage() == null) {
                error = activity.getResources().getText(R.string.write_error);
            } else if (ex.getMessage().equals("No space left on device")) {
                error = activity.getResources().getText(R.string.no_space_error);
                // For a full disk only the message text is passed on; the exception is dropped, so
                // the retry task receives null.
                ex = null;
            } else {
                error = activity.getResources().getText(R.string.write_error);
            }
            {
                ExecutorRetryRunnable task = new ExecutorRetryRunnable(this, error, ex, 3);
                activity.handler.post(task);
                return;
            }
        }
        activity.progressDialog.dismiss();
        SaveThreadResult task = new SaveThreadResult(this, null, -1);
        activity.handler.post(task);
    }

    private final void writeTempFile() {
        RingdroidEditActivity activity = this.activity;
        String outDirPath = activity.getFilesDir().getAbsolutePath();
        File outDir = new File(outDirPath);
        if (!outDir.exists()) {
            outDir.mkdir();
        }
        // The extension is taken from the edited file, e.g. "/music/song.mp3" gives ".mp3" and a
        // temp1 file in the files directory; filename must contain a dot, since lastIndexOf
        // returning -1 makes substring throw.
        String ext = activity.filename.substring(activity.filename.lastIndexOf("."));
        File outFile = new File(outDirPath + "/ringPod_temp1" + ext);
        // avoid overwriting the file that is being edited
        if (outFile.getAbsolutePath().equals(activity.filename)) {
            outFile = new File(outDirPath + "/ringPod_temp2" + ext);
        }
        String outPath = outFile.getAbsolutePath();
        int mode = activity.soundFile.getFormat();
        // tempOutputPath is recorded before writing, so it holds the path even when the write
        // later fails.
        activity.tempOutputPath = outPath;
        try {
            if (outFile.exists()) {
                // A leftover temp file from an earlier run is removed so the range is written into
                // a fresh file.
                outFile.delete();
            }
            activity.writeResult = activity.soundFile.writeRange(activity, outFile, startFrame, endFrame, activity.soundFile.getFormat());
        } catch (Exception ex) {
            Log.d("RingdroidEditActivity", ex.toString());
            activity.progressDialog.dismiss();
            CharSequence error;
            if (ex.getMessage() == null) {
                error = activity.getResources().getText(R.string.write_error);
            } else if (ex.getMessage().equals("No space left on device")) {
                error = activity.getResources().getText(R.string.no_space_error);
                ex = null;
            } else {
                error = activity.getResources().getText(R.string.write_error);
            }
            {
                ExecutorRetryRunnable task = new ExecutorRetryRunnable(this, error, ex, 4);
                activity.handler.post(task);
                return;
            }
        }
        activity.progressDialog.dismiss();
        // The output path and the format read before writing are handed to the success task.
        SaveThreadResult task = new SaveThreadResult(this, outPath, mode);
        activity.handler.post(task);
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                writeSelection();
                break;
            default:
                writeTempFile();
                break;
        }
    }
}
