/*
 * Sets a progress dialog's indicator to a percentage; posted to the indicator from worker threads.
 */
package progress;

import editor.ProgressDialogHelper;

public final class ProgressRunnable implements Runnable {
    public final ProgressDialogHelper progressDialog;
    public final int percent;
    public final int kind;

    public ProgressRunnable(ProgressDialogHelper progressDialog, int percent, int kind) {
        this.progressDialog = progressDialog;
        this.percent = percent;
        this.kind = kind;
    }

    @Override
    public void run() {
        progressDialog.indicator.setProgressCompat(percent, false);
    }
}
