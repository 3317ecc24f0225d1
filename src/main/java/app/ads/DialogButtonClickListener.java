/*
 * Click handler for the two buttons of SpinnerNameDialog: mode 0 replies with the entered name and
 * the chosen spinner position, and any other mode closes the dialog without replying.
 */
package app.ads;

import android.os.Message;
import android.view.View;

public final class DialogButtonClickListener implements View.OnClickListener {

    public final int mode;
    public final SpinnerNameDialog dialog;

    public DialogButtonClickListener(SpinnerNameDialog dialog, int mode) {
        this.mode = mode;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0: {
                SpinnerNameDialog dialog = this.dialog;
                Message replyMsg = dialog.replyMessage;
                // obj receives the field's Editable itself rather than a String copy, and arg1
                // receives the spinner's selected index.
                Object obj = dialog.nameField.getText();
                replyMsg.obj = obj;
                replyMsg.arg1 = dialog.spinner.getSelectedItemPosition();
                replyMsg.sendToTarget();
                dialog.dismiss();
                break;
            }
            default:
                // Closing this way leaves replyMessage unsent.
                this.dialog.dismiss();
                break;
        }
    }
}
