/*
 * Runnable that rewrites a progress dialog's message with the current and total counts, built to
 * be posted to the UI thread. Type 0 uses the resetting text and any other type the setting text.
 * Both write the message into the dialog's controller field f, and into its F view when that view
 * exists.
 */
package app.contacts.ringtone;

import android.widget.TextView;

import com.zalledex.ringtone.R;
import com.zalledex.ringtone.ui.contact.ContactManagerActivity;

public final class ProgressUpdater implements Runnable {
    public final int type;
    public final j.k dialog;
    public final ContactManagerActivity activity;
    public final int current;
    public final int total;

    public ProgressUpdater(j.k dialog, ContactManagerActivity activity, int current, int total, int type) {
        this.type = type;
        this.dialog = dialog;
        this.activity = activity;
        this.current = current;
        this.total = total;
    }

    @Override
    public final void run() {
        ContactManagerActivity activity = this.activity;
        j.k dialog = this.dialog;
        int total = this.total;
        int current = this.current;
        switch (this.type) {
            case 0: {
                // The two counts fill the string's two format arguments in order, for example
                // current 3 and total 10.
                String message = activity.getString(R.string.resetting_group_ringtone, Integer.valueOf(current), Integer.valueOf(total));
                j.i_2 controller = dialog.m;
                controller.f = message;
                TextView progressView = controller.F;
                // The view is written only when it is non-null, while f holds the message in
                // either case.
                if (progressView != null) {
                    progressView.setText(message);
                }
                return;
            }
            default: {
                String message2 = activity.getString(R.string.setting_group_ringtone, Integer.valueOf(current), Integer.valueOf(total));
                j.i_2 controller2 = dialog.m;
                controller2.f = message2;
                TextView progressView2 = controller2.F;
                if (progressView2 != null) {
                    progressView2.setText(message2);
                }
                return;
            }
        }
    }
}
