/*
 * Runnable that rewrites a progress dialog's message with the current and total counts, built to
 * be posted to the UI thread. Type 0 uses the resetting text and any other type the setting text.
 * Both set the text as the dialog's message.
 */
package app.contacts.ringtone;

import androidx.appcompat.app.AlertDialog;

import com.zalledex.ringtone.R;
import com.zalledex.ringtone.ui.contact.ContactManagerActivity;

public final class ProgressUpdater implements Runnable {
    public final int type;
    public final AlertDialog dialog;
    public final ContactManagerActivity activity;
    public final int current;
    public final int total;

    public ProgressUpdater(AlertDialog dialog, ContactManagerActivity activity, int current, int total, int type) {
        this.type = type;
        this.dialog = dialog;
        this.activity = activity;
        this.current = current;
        this.total = total;
    }

    @Override
    public final void run() {
        ContactManagerActivity activity = this.activity;
        AlertDialog dialog = this.dialog;
        int total = this.total;
        int current = this.current;
        switch (this.type) {
            case 0: {
                // The two counts fill the string's two format arguments in order, for example
                // current 3 and total 10.
                String message = activity.getString(R.string.resetting_group_ringtone, Integer.valueOf(current), Integer.valueOf(total));
                dialog.setMessage(message);
                return;
            }
            default: {
                String message2 = activity.getString(R.string.setting_group_ringtone, Integer.valueOf(current), Integer.valueOf(total));
                dialog.setMessage(message2);
                return;
            }
        }
    }
}
