/*
 * Receives (current, total) progress pairs and routes them by type. Types 0 and 1 post a
 * ProgressUpdater to the contact manager's UI thread, which rewrites the given dialog's message
 * with the resetting text or the setting text respectively. Any other type writes an
 * OperationProgress into the view model's uiState and then passes the same pair on to an optional
 * further callback.
 */
package app.contacts.ringtone;

import app.evnevia.paging.w1_2;

import com.zalledex.ringtone.ui.contact.ContactManagerActivity;

public final class ProgressCallback implements p7.p_2 {
    public final int type;
    public final Object host;
    public final Object payload;

    public ProgressCallback(int type, Object host, Object payload) {
        this.type = type;
        this.host = host;
        this.payload = payload;
    }

    @Override
    public final Object invoke(Object current, Object total) {
        switch (type) {
            case 0: {
                ContactManagerActivity activity = (ContactManagerActivity) host;
                j.k dialog = (j.k) this.payload;
                int currentValue = (Integer) current;
                int totalValue = (Integer) total;
                // Posting through runOnUiThread lets this be invoked from any thread, since dialog
                // views may only be changed on the UI thread.
                activity.runOnUiThread(new ProgressUpdater(dialog, activity, currentValue, totalValue, 0));
                break;
            }
            case 1: {
                ContactManagerActivity activity = (ContactManagerActivity) host;
                j.k dialog = (j.k) this.payload;
                int currentValue = (Integer) current;
                int totalValue = (Integer) total;
                activity.runOnUiThread(new ProgressUpdater(dialog, activity, currentValue, totalValue, 1));
                break;
            }
            default: {
                ContactRingtoneViewModel viewModel = (ContactRingtoneViewModel) host;
                p7.p_2 onProgress = (p7.p_2) this.payload;
                // Both values must be non-null Integers, because unboxing null throws
                // NullPointerException; the boxed objects are kept for the forwarded call.
                Integer currentBoxed = (Integer) current;
                int currentValue = currentBoxed;
                Integer totalBoxed = (Integer) total;
                int totalValue = totalBoxed;
                w1_2 uiState = viewModel.uiState;
                Object state;
                // Retry until the progress update wins the compare-and-set
                while (!uiState.k(state = uiState.l(),
                        ContactManagerUiState.copy$default((ContactManagerUiState) state, false, null, null, 0, null, false, null, null,
                                new OperationProgress(currentValue, totalValue, "Setting group ringtones..."), null, 767))) {}
                // The forwarded call comes after the state update, so that listener sees uiState
                // already holding this progress.
                if (onProgress != null) {
                    onProgress.invoke(currentBoxed, totalBoxed);
                }
                return b7.q_2.a;
            }
        }
        return b7.q_2.a;
    }
}
