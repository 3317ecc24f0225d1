/*
 * Clears the editor activity's isLoading flag when the dialog is cancelled, so the activity no
 * longer reports that it is loading.
 */
package app.ads;

import android.content.DialogInterface;

import com.zalledex.ringtone.RingdroidEditActivity;

public final class CancelListener implements DialogInterface.OnCancelListener {
    public final RingdroidEditActivity activity;

    public CancelListener(RingdroidEditActivity ringdroidEditActivity) {
        this.activity = ringdroidEditActivity;
    }

    @Override // android.content.DialogInterface.OnCancelListener
    public final void onCancel(DialogInterface dialogInterface) {
        this.activity.isLoading = false;
    }
}
