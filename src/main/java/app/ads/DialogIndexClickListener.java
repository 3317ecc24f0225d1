/*
 * Dialog button callback that carries an int index fixed at construction; onClick reads that index
 * and does no other work with the dialog or the clicked button.
 */
package app.ads;

import android.content.DialogInterface;

public final class DialogIndexClickListener implements DialogInterface.OnClickListener {

    public final int index;

    public DialogIndexClickListener(int index) {
        this.index = index;
    }

    private final void onCancelClick(DialogInterface dialog, int which) {
    }

    private final void onDismissClick(DialogInterface dialog, int which) {
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        int index = this.index;
    }
}
