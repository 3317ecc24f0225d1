/*
 * Writes ringtone-setting progress into the view model's shared uiState each time it receives a
 * (current, total) pair. Types 0 and 1 label the progress "Setting ringtones..." and any other
 * type "Setting group ringtones...". Unlike ProgressCallback, it never forwards the pair anywhere
 * else.
 */
package app.contacts.ringtone;

import app.evnevia.paging.w1_2;

public final class RingtoneSetter implements p7.p_2 {
    public final int type;
    public final ContactRingtoneViewModel viewModel;

    public RingtoneSetter(ContactRingtoneViewModel viewModel, int type) {
        this.type = type;
        this.viewModel = viewModel;
    }

    @Override
    public final Object invoke(Object current, Object total) {
        switch (this.type) {
            case 0: {
                // Both arguments must be non-null Integers, since unboxing null throws
                // NullPointerException.
                int currentValue = (Integer) current;
                int totalValue = (Integer) total;
                w1_2 uiState = viewModel.uiState;
                Object state;
                // Retry until the progress update wins the compare-and-set
                while (!uiState.k(state = uiState.l(),
                        ContactManagerUiState.copy$default((ContactManagerUiState) state, false, null, null, 0, null, false, null, null,
                                new OperationProgress(currentValue, totalValue, "Setting ringtones..."), null, 767))) {}
                return b7.q_2.a;
            }
            case 1: {
                int currentValue = (Integer) current;
                int totalValue = (Integer) total;
                w1_2 uiState = viewModel.uiState;
                Object state;
                // Same as type 0: the copy is rebuilt from a fresh read on every pass, so a change
                // another writer makes between read and write is kept rather than overwritten.
                while (!uiState.k(state = uiState.l(),
                        ContactManagerUiState.copy$default((ContactManagerUiState) state, false, null, null, 0, null, false, null, null,
                                new OperationProgress(currentValue, totalValue, "Setting ringtones..."), null, 767))) {}
                return b7.q_2.a;
            }
            default: {
                int currentValue = (Integer) current;
                int totalValue = (Integer) total;
                w1_2 uiState = viewModel.uiState;
                Object state;
                // Only the message text differs from the other branches.
                while (!uiState.k(state = uiState.l(),
                        ContactManagerUiState.copy$default((ContactManagerUiState) state, false, null, null, 0, null, false, null, null,
                                new OperationProgress(currentValue, totalValue, "Setting group ringtones..."), null, 767))) {}
                return b7.q_2.a;
            }
        }
    }
}
