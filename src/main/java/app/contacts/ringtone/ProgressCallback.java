/*
 * Receives (current, total) progress pairs and routes them by type. Types 0 and 1 post a
 * ProgressUpdater to the contact manager's UI thread, which rewrites the given dialog's message
 * with the resetting text or the setting text respectively. Any other type writes an
 * OperationProgress into the view model's uiState and then passes the same pair on to an optional
 * further callback.
 */
package app.contacts.ringtone;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.flow.MutableStateFlow;

import androidx.appcompat.app.AlertDialog;

import com.zalledex.ringtone.ui.contact.ContactManagerActivity;

public final class ProgressCallback implements Function2<Object, Object, Unit> {
    public final int type;
    public final Object host;
    public final Object payload;

    public ProgressCallback(int type, Object host, Object payload) {
        this.type = type;
        this.host = host;
        this.payload = payload;
    }

    @Override
    public final Unit invoke(Object current, Object total) {
        switch (type) {
            case 0: {
                ContactManagerActivity activity = (ContactManagerActivity) host;
                AlertDialog dialog = (AlertDialog) this.payload;
                int currentValue = (Integer) current;
                int totalValue = (Integer) total;
                // Posting through runOnUiThread lets this be invoked from any thread, since dialog
                // views may only be changed on the UI thread.
                activity.runOnUiThread(new ProgressUpdater(dialog, activity, currentValue, totalValue, 0));
                break;
            }
            case 1: {
                ContactManagerActivity activity = (ContactManagerActivity) host;
                AlertDialog dialog = (AlertDialog) this.payload;
                int currentValue = (Integer) current;
                int totalValue = (Integer) total;
                activity.runOnUiThread(new ProgressUpdater(dialog, activity, currentValue, totalValue, 1));
                break;
            }
            default: {
                ContactRingtoneViewModel viewModel = (ContactRingtoneViewModel) host;
                Function2 onProgress = (Function2) this.payload;
                // Both values must be non-null Integers, because unboxing null throws
                // NullPointerException; the boxed objects are kept for the forwarded call.
                Integer currentBoxed = (Integer) current;
                int currentValue = currentBoxed;
                Integer totalBoxed = (Integer) total;
                int totalValue = totalBoxed;
                MutableStateFlow uiState = viewModel.getUiState();
                Object state;
                // Retry until the progress update wins the compare-and-set
                while (!uiState.compareAndSet(state = uiState.getValue(),
                        ((ContactManagerUiState) state).withProgress(
                                new OperationProgress(currentValue, totalValue, "Setting group ringtones...")))) {}
                // The forwarded call comes after the state update, so that listener sees uiState
                // already holding this progress.
                if (onProgress != null) {
                    onProgress.invoke(currentBoxed, totalBoxed);
                }
                return Unit.INSTANCE;
            }
        }
        return Unit.INSTANCE;
    }
}
