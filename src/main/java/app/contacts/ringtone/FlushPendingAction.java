/*
 * Starts restoring saved contact ringtones at most once, if any are pending in the view model;
 * both type branches are identical.
 */
package app.contacts.ringtone;

import androidx.lifecycle.ViewModelKt;

import java.util.LinkedHashMap;

import kotlin.Unit;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function0;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

public final class FlushPendingAction implements Function0<Unit> {
    public final int type;
    public final ContactRingtoneViewModel viewModel;

    public FlushPendingAction(ContactRingtoneViewModel viewModel, int type) {
        this.type = type;
        this.viewModel = viewModel;
    }

    @Override
    public final Unit invoke() {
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
                    BuildersKt.launch(ViewModelKt.getViewModelScope(viewModel), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new RestoreContactsJob(restored, viewModel, null));
                }
                return Unit.INSTANCE;
            }
            default: {
                ContactRingtoneViewModel viewModel = this.viewModel;
                LinkedHashMap restored = viewModel.restoredRingtones;
                if (restored != null) {
                    viewModel.restoredRingtones = null;
                    BuildersKt.launch(ViewModelKt.getViewModelScope(viewModel), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new RestoreContactsJob(restored, viewModel, null));
                }
                return Unit.INSTANCE;
            }
        }
    }
}
