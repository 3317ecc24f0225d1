/*
 * One click listener serving three dialogs, chosen by action. 0 discards the recording and closes
 * the recorder, and 1 stops, saves and closes it. Any other value expects a DialogHolder whose
 * owner is a ContactManager and acts on the tapped item. The target's real type must match the
 * action, or the cast throws ClassCastException.
 */
package app.recording;

import android.content.DialogInterface;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.util.Log;

import app.ads.DialogHolder;

import com.zalledex.ringtone.ContactManager;
import com.zalledex.ringtone.myrecorder.SoundRecorder;

public final class DialogClickHandler implements DialogInterface.OnClickListener {
    public final Object target;
    public final int action;

    public DialogClickHandler(Object obj, int i) {
        this.action = i;
        this.target = obj;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.action) {
            case 0:
                SoundRecorder recorder = ((SoundRecorder) this.target);
                // Discarding first deletes the file and resets state before the activity closes.
                recorder.controller.discardRecording();
                recorder.finish();
                break;
            case 1:
                SoundRecorder recorder2 = ((SoundRecorder) this.target);
                // Stopping first stops the service and sets duration before the recording is
                // saved.
                recorder2.controller.stopRecording();
                recorder2.saveRecording();
                recorder2.finish();
                break;
            default:
                ContactManager contactManager = (ContactManager) ((DialogHolder) this.target).owner;
                // Item 0 opens the system ringtone picker. Any other item clears the contact's
                // custom ringtone.
                if (i == 0) {
                    Intent intent = new Intent("android.intent.action.RINGTONE_PICKER");
                    intent.putExtra("android.intent.extra.ringtone.SHOW_DEFAULT", true);
                    // Type 1 is RingtoneManager.TYPE_RINGTONE. The picker offers a default entry
                    // but no silent one.
                    intent.putExtra("android.intent.extra.ringtone.TYPE", 1);
                    intent.putExtra("android.intent.extra.ringtone.SHOW_SILENT", false);

                    String str = contactManager.ringtoneUri;
                    // The contact's current ringtone is preselected when set, otherwise the
                    // default ringtone URI.
                    Uri existingUri = (str != null) ? Uri.parse(str) : RingtoneManager.getDefaultUri(1);
                    intent.putExtra("android.intent.extra.ringtone.EXISTING_URI", existingUri);

                    // Checking for a handler avoids ActivityNotFoundException. The chosen ringtone
                    // comes back to ContactManager under request code 1314.
                    if (intent.resolveActivity(contactManager.getPackageManager()) != null) {
                        contactManager.startActivityForResult(intent, 1314);
                    } else {
                        Log.e("ContactManager", "No activity found to handle ringtone picker intent.");
                    }
                } else {
                    contactManager.ringtoneUri = null;
                    // The contact list is re-filtered with the current query so it reflects the
                    // cleared ringtone.
                    contactManager.applyRingtone();
                    if (contactManager.searchView != null) {
                        contactManager.filterContacts(contactManager.searchView.getQuery().toString());
                    }
                }
                break;
        }
    }
}
