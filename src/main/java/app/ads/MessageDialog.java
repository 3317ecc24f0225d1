/*
 * Dialog that reports which button was clicked through a stored Message.
 */
package app.ads;

import android.content.Context;
import android.os.Message;

import androidx.appcompat.app.AppCompatDialog;

public final class MessageDialog extends AppCompatDialog {
    public Message message;

    public static void sendResult(MessageDialog messageDialog, int i) {
        // message must be assigned before any click. A failed send is only printed, and the dialog
        // is dismissed either way.
        Message message = messageDialog.message;
        message.arg1 = i;
        try {
            message.sendToTarget();
        } catch (Exception e) {
            e.printStackTrace();
        }
        messageDialog.dismiss();
    }

    public MessageDialog(Context context, int i) {
        super(context, i);
    }
}
