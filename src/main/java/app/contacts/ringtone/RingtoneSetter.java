/*
 * Writes ringtone-setting progress into the view model's shared uiState each time it receives a
 * (current, total) pair. Types 0 and 1 label the progress "Setting ringtones..." and any other
 * type "Setting group ringtones...". Unlike ProgressCallback, it never forwards the pair anywhere
 * else.
 */
package app.contacts.ringtone;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.flow.MutableStateFlow;

public final class RingtoneSetter implements Function2<Object, Object, Unit> {
    public final int type;
    public final ContactRingtoneViewModel viewModel;

    public RingtoneSetter(ContactRingtoneViewModel viewModel, int type) {
        this.type = type;
        this.viewModel = viewModel;
    }

    @Override
    public final Unit invoke(Object current, Object total) {
        switch (this.type) {
            case 0: {
                // Both arguments must be non-null Integers, since unboxing null throws
                // NullPointerException.
                int currentValue = (Integer) current;
                int totalValue = (Integer) total;
                MutableStateFlow uiState = viewModel.getUiState();
                Object state;
                // Retry until the progress update wins the compare-and-set
                while (!uiState.compareAndSet(state = uiState.getValue(),
                        ((ContactManagerUiState) state).withProgress(
                                new OperationProgress(currentValue, totalValue, "Setting ringtones...")))) {}
                return Unit.INSTANCE;
            }
            case 1: {
                int currentValue = (Integer) current;
                int totalValue = (Integer) total;
                MutableStateFlow uiState = viewModel.getUiState();
                Object state;
                // Same as type 0: the copy is rebuilt from a fresh read on every pass, so a change
                // another writer makes between read and write is kept rather than overwritten.
                while (!uiState.compareAndSet(state = uiState.getValue(),
                        ((ContactManagerUiState) state).withProgress(
                                new OperationProgress(currentValue, totalValue, "Setting ringtones...")))) {}
                return Unit.INSTANCE;
            }
            default: {
                int currentValue = (Integer) current;
                int totalValue = (Integer) total;
                MutableStateFlow uiState = viewModel.getUiState();
                Object state;
                // Only the message text differs from the other branches.
                while (!uiState.compareAndSet(state = uiState.getValue(),
                        ((ContactManagerUiState) state).withProgress(
                                new OperationProgress(currentValue, totalValue, "Setting group ringtones...")))) {}
                return Unit.INSTANCE;
            }
        }
    }
}
