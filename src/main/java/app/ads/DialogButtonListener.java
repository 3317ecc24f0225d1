/*
 * Forwards a MessageDialog button click. type chooses the button id that is written into the
 * dialog's pending Message before the message is sent and the dialog is dismissed. Types 0 to 2
 * map to make-default, choose-contact and email-share, and any other value maps to do-nothing.
 */
package app.ads;

import android.view.View;

import com.zalledex.ringtone.R;

public final class DialogButtonListener implements View.OnClickListener {
    public final int type;
    public final MessageDialog dialog;

    public DialogButtonListener(MessageDialog messageDialog, int i) {
        this.type = i;
        this.dialog = messageDialog;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.type) {
            case 0:
                MessageDialog.sendResult(this.dialog, R.id.button_make_default);
                return;
            case 1:
                MessageDialog.sendResult(this.dialog, R.id.button_choose_contact);
                return;
            case 2:
                MessageDialog.sendResult(this.dialog, R.id.button_email_share);
                return;
            default:
                MessageDialog.sendResult(this.dialog, R.id.button_do_nothing);
                return;
        }
    }
}
