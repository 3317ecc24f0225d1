/*
 * Starts restoring saved contact ringtones at most once, if any are pending in the view model;
 * both type branches are identical.
 */
package app.contacts.ringtone;

import java.util.LinkedHashMap;

public final class FlushPendingAction implements p7.a_2 {
    public final int type;
    public final ContactRingtoneViewModel viewModel;

    public FlushPendingAction(ContactRingtoneViewModel viewModel, int type) {
        this.type = type;
        this.viewModel = viewModel;
    }

    @Override
    public final Object invoke() {
        switch (this.type) {
            case 0: {
                ContactRingtoneViewModel viewModel = this.viewModel;
                LinkedHashMap restored = viewModel.restoredRingtones;
                if (restored != null) {
                    // The field is cleared before the job is launched, so a second invoke finds
                    // null and starts no second restore; from then on only the job holds the map.
                    viewModel.restoredRingtones = null;
                    // Launched through y7.v_2.r in the scope from r0_2.f(viewModel) and not
                    // awaited.
                    y7.v_2.r(androidx.lifecycle.r0_2.f(viewModel), null, null, new RestoreContactsJob(restored, viewModel, null), 3);
                }
                return b7.q_2.a;
            }
            default: {
                ContactRingtoneViewModel viewModel = this.viewModel;
                LinkedHashMap restored = viewModel.restoredRingtones;
                if (restored != null) {
                    viewModel.restoredRingtones = null;
                    y7.v_2.r(androidx.lifecycle.r0_2.f(viewModel), null, null, new RestoreContactsJob(restored, viewModel, null), 3);
                }
                return b7.q_2.a;
            }
        }
    }
}
