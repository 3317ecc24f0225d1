/*
 * The editor's progress dialog: a Material alert dialog holding a LinearProgressIndicator
 * (layout dialog_progress_determinate) and a message. Load shows it determinate, saves
 * indeterminate. dismiss may be called from any thread.
 */
package editor;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.zalledex.ringtone.R;

public final class ProgressDialogHelper {
    public final AlertDialog dialog;
    public final LinearProgressIndicator indicator;

    public ProgressDialogHelper(AlertDialog dialog, LinearProgressIndicator indicator) {
        this.dialog = dialog;
        this.indicator = indicator;
    }

    /** A new dialog over dialog_progress_determinate. */
    public static ProgressDialogHelper create(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_progress_determinate, null, false);
        LinearProgressIndicator indicator = view.findViewById(R.id.progress_indicator);
        AlertDialog dialog = new MaterialAlertDialogBuilder(context).setView(view).create();
        return new ProgressDialogHelper(dialog, indicator);
    }

    public void setMessage(int resId) {
        dialog.setMessage(dialog.getContext().getText(resId));
    }

    /** For work whose length is not known. */
    public void setIndeterminate() {
        indicator.setIndeterminate(true);
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(this::dismiss);
            return;
        }
        try {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (IllegalArgumentException e) {
            // The window is already gone.
        }
    }
}
