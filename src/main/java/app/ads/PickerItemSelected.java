/*
 * Background work of ChooseContactActivity.assignRingtoneToContact: writes the CUSTOM_RINGTONE
 * values to the contact, then posts the success or failure text to the UI thread, where
 * DispatchRunnable kind 4 shows it and closes the screen.
 */
package app.ads;

import android.content.ContentValues;
import android.net.Uri;
import android.util.Log;

import app.coroutine.DispatchRunnable;

import com.zalledex.ringtone.ChooseContactActivity;

public final class PickerItemSelected implements Runnable {
    public final ChooseContactActivity activity;
    public final Uri contactUri;
    public final ContentValues values;
    public final String successMessage;
    public final String failureMessage;

    public PickerItemSelected(ChooseContactActivity activity, Uri contactUri, ContentValues values, String successMessage, String failureMessage) {
        this.activity = activity;
        this.contactUri = contactUri;
        this.values = values;
        this.successMessage = successMessage;
        this.failureMessage = failureMessage;
    }

    @Override
    public void run() {
        String message;
        try {
            int rows = this.activity.getContentResolver().update(this.contactUri, this.values, null, null);
            message = rows > 0 ? this.successMessage : this.failureMessage;
        } catch (Exception e) {
            Log.e("ChooseContactActivity", "Failed to set contact ringtone", e);
            message = this.failureMessage;
        }
        this.activity.runOnUiThread(new DispatchRunnable(4, this.activity, message));
    }
}
