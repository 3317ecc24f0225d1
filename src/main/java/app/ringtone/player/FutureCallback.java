/*
 * OK button of the music player's credits dialog: closes the dialog.
 */
package app.ringtone.player;

import android.content.DialogInterface;

public final class FutureCallback implements DialogInterface.OnClickListener {

    public FutureCallback() {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
