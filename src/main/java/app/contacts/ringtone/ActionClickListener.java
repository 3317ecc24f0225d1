/*
 * Routes a dialog click to one of several screens, and the constructor's type picks both the
 * branch and the class the target is cast to. The target and type must be paired as the branch
 * expects, or the cast throws ClassCastException at click time. Each branch does one thing: run a
 * chosen action, hand group member ids to a background job, open the contact manager, close a
 * screen, confirm a voice-changer preview, or open this app's settings page.
 */
package app.contacts.ringtone;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import androidx.lifecycle.LifecycleOwnerKt;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function0;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

import model.ContactItem;
import app.coroutine.RingtoneSuspendLambda;

import com.zalledex.ringtone.ui.contact.ContactManagerActivity;
import com.zalledex.ringtone.ui.contact.GroupDetailActivity;
import com.zalledex.ringtone.ui.picker.EvneViaActivity;
import com.zalledex.ringtone.util.ColorCustomizationActivity;
import com.zalledex.ringtone.voicechanger.VoiceChangerPreviewActivity;
import com.zalledex.ringtone.voicechanger.VoiceChangerRecordActivity;

import java.util.ArrayList;

public final class ActionClickListener implements DialogInterface.OnClickListener {
    public final int type;
    public final Object target;

    public ActionClickListener(Object target, int type) {
        this.type = type;
        this.target = target;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        Object target = this.target;
        switch (type) {
            case 0: {
                // Runs the action chosen from the list of actions
                ArrayList actions = (ArrayList) target;
                ((Function0) actions.get(which)).invoke();
                return;
            }
            case 1: {
                GroupDetailActivity activity = (GroupDetailActivity) target;
                // members is read at click time, so the ids reflect the group as it stands when
                // the user taps.
                Iterable members = (Iterable) activity.getMembersFlow().getValue();
                ArrayList ids = new ArrayList<>();
                // Each contact adds its id, boxed as a Long, in member order; repeated contacts
                // are not filtered out.
                for (ContactItem contact : (Iterable<ContactItem>) members) {
                    ids.add(Long.valueOf(contact.id));
                }
                // The activity and the id list go to RingtoneSuspendLambda, launched in the
                // activity's lifecycle scope; onClick returns without waiting for it.
                BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(activity), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                        new RingtoneSuspendLambda(activity, ids, null, 21));
                return;
            }
            case 2: {
                EvneViaActivity activity = (EvneViaActivity) target;
                activity.startActivity(new Intent(activity, ContactManagerActivity.class));
                return;
            }
            case 3: {
                ColorCustomizationActivity activity = (ColorCustomizationActivity) target;
                activity.finish();
                return;
            }
            case 4: {
                VoiceChangerPreviewActivity activity = (VoiceChangerPreviewActivity) target;
                activity.onDialogConfirmed();
                return;
            }
            // Any type other than 0 to 4 lands here, so this branch needs a
            // VoiceChangerRecordActivity target.
            default: {
                // Opens the system settings page of this app
                VoiceChangerRecordActivity activity = (VoiceChangerRecordActivity) target;
                Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                // A package URI built from the app's own package name points the settings screen
                // at this app.
                intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
                activity.startActivity(intent);
                return;
            }
        }
    }
}
