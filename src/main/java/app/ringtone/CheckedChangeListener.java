/*
 * Forwards a checkbox or chip toggle to its target, with kind choosing how. Kinds 0 and 1 treat
 * the target as the FolderSelectionActivity and apply the new checked state to every folder
 * through setAllSelected.
 */
package app.ringtone;

import android.view.KeyEvent;
import android.widget.CompoundButton;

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
                kind = FolderSelectionActivity.RESULT_CANCELED;
                activity.setAllSelected(isChecked);
                break;
            case 1:
                activity = (FolderSelectionActivity) target;
                kind = FolderSelectionActivity.RESULT_CANCELED;
                activity.setAllSelected(isChecked);
                break;
        }

    }
}
