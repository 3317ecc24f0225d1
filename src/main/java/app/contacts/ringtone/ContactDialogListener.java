/*
 * Handles a button in a dialog about a contact group on the contact manager screen. Type 0 shows a
 * non-cancelable progress dialog and starts a background job that gets the activity, the group and
 * that dialog. Any other type stores the group id as pending, drops the loaded contacts and
 * refreshes.
 */
package app.contacts.ringtone;

import android.app.Dialog;
import android.content.DialogInterface;
import android.util.Log;
import android.view.WindowManager;

import androidx.lifecycle.LifecycleOwnerKt;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

import model.ContactGroup;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.zalledex.ringtone.R;
import com.zalledex.ringtone.ui.contact.ContactManagerActivity;

public final class ContactDialogListener implements DialogInterface.OnClickListener {
    public final int type;
    public final ContactManagerActivity activity;
    public final ContactGroup group;

    public ContactDialogListener(ContactManagerActivity activity, ContactGroup group, int type) {
        this.type = type;
        this.activity = activity;
        this.group = group;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        switch (type) {
            case 0: {
                ContactManagerActivity activity = this.activity;
                MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(activity);
                ContactGroup group = this.group;
                // The message starts at 0 of the group's phoneCount; setCancelable(false) stops
                // the user from dismissing it while the job runs.
                Dialog dialog = builder.setTitle(group.getTitle())
                        .setMessage(activity.getString(R.string.resetting_group_ringtone, Integer.valueOf(0),
                                Integer.valueOf(group.phoneMemberCount))).setCancelable(false).create();
                // Showing a dialog on a finishing or destroyed activity can raise
                // BadTokenException; the check avoids that, and the catch covers the window token
                // going away between the check and show.
                if (!activity.isFinishing() && !activity.isDestroyed()) {
                    try {
                        dialog.show();
                    } catch (WindowManager.BadTokenException e) {
                        Log.e("ContactManagerActivity", "Failed to show dialog due to invalid window token", e);
                    }
                } else {
                    Log.w("ContactManagerActivity",
                            "Skip showing dialog because activity is finishing or destroyed");
                }
                // The job is launched even when the dialog was not shown, so the work still runs
                // and still receives the dialog object.
                BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(activity), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                        new BulkRingtoneJob(activity, group, dialog, null, 18));
                return;
            }
            default: {
                Long id = this.group.id;
                ContactManagerActivity activity = this.activity;
                activity.setPendingTarget(id);
                // pendingTarget is set before refresh runs, and contacts is cleared so the
                // refresh does not reuse the old list.
                activity.setContacts(null);
                activity.refresh(null);
                return;
            }
        }
    }
}
