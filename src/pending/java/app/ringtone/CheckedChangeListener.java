/*
 * Forwards a checkbox or chip toggle to its target, with kind choosing how. Kinds 0 and 1 treat
 * the target as the FolderSelectionActivity and apply the new checked state to every folder
 * through setAllSelected. Any other kind passes the button and the state on to Chip.a.
 */
package app.ringtone;

import android.view.KeyEvent;
import android.widget.CompoundButton;

import com.google.android.material.chip.Chip;
import com.zalledex.ringtone.util.FolderSelectionActivity;

public final class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
    public final int kind;
    public final KeyEvent.Callback target;

    public CheckedChangeListener(KeyEvent.Callback target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
        int kind = this.kind;
        KeyEvent.Callback target = this.target;
        switch (kind) {
            case 0:
                FolderSelectionActivity activity = (FolderSelectionActivity) target;
                kind = FolderSelectionActivity.resultCanceled;
                activity.setAllSelected(isChecked);
                break;
            case 1:
                activity = (FolderSelectionActivity) target;
                kind = FolderSelectionActivity.resultCanceled;
                activity.setAllSelected(isChecked);
                break;
            default:
                // For these kinds the target must be a Chip, or the cast throws
                // ClassCastException.
                Chip.a((Chip) target, button, isChecked);
        }

    }
}
