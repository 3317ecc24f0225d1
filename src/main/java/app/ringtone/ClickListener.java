/*
 * Routes the folder picker's buttons to the FolderSelectionActivity they were built for. One
 * listener class serves every button, and the action number fixed at construction picks what
 * onClick does. Action 0, and any unknown value, cancels and closes the picker. Actions 1 and 2
 * select or clear every folder through setAllSelected. Actions 3 and 4 hand the chosen paths back
 * to the caller with RESULT_OK under the extra key "selectedFolders".
 */
package app.ringtone;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.zalledex.ringtone.R;
import com.zalledex.ringtone.util.FolderSelectionActivity;

import java.util.ArrayList;

// Handles the folder picker's buttons; action tells which button this listener belongs to.
public final class ClickListener implements View.OnClickListener {
    public final int action;
    public final FolderSelectionActivity activity;

    public ClickListener(FolderSelectionActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        int action = this.action;
        FolderSelectionActivity activity = this.activity;
        switch (action) {
            case 0:
                int resultCanceled = FolderSelectionActivity.RESULT_CANCELED;
                activity.setResult(Activity.RESULT_CANCELED);
                activity.finish();
                break;
            case 1:
                resultCanceled = FolderSelectionActivity.RESULT_CANCELED;
                activity.setAllSelected(true);
                break;
            case 2:
                resultCanceled = FolderSelectionActivity.RESULT_CANCELED;
                activity.setAllSelected(false);
                break;
            case 3:
                // returns the selected folders together with the folder currently shown
                if (activity.currentDir == null) {
                    Toast.makeText(activity, R.string.no_folders_selected, Toast.LENGTH_SHORT).show();
                } else {
                    String absolutePath = activity.currentDir.getAbsolutePath();
                    if (TextUtils.isEmpty(absolutePath)) {
                        Toast.makeText(activity, R.string.no_folders_selected, Toast.LENGTH_SHORT).show();
                    } else {
                        // The set is copied so that appending the shown folder leaves
                        // activity.selectedPaths untouched, and the contains check keeps the
                        // folder from appearing twice. For example, selected {"/a"} with current
                        // "/b" returns ["/a", "/b"], while current "/a" returns only ["/a"]. The
                        // list follows the HashSet's iteration order, not the order in which
                        // folders were ticked.
                        ArrayList selected = new ArrayList(activity.selectedPaths);
                        if (!selected.contains(absolutePath)) {
                            selected.add(absolutePath);
                        }

                        Intent intent = new Intent();
                        // A raw ArrayList goes through the Serializable overload of putExtra, so
                        // the caller must read it back as a serializable extra under this same
                        // key.
                        intent.putExtra("selectedFolders", selected);
                        activity.setResult(Activity.RESULT_OK, intent);
                        activity.finish();
                    }
                }
                break;
            case 4:
                // Unlike action 3, this path never adds the shown folder, so an empty selection
                // only shows a toast and the picker stays open.
                if (activity.selectedPaths.isEmpty()) {
                    Toast.makeText(activity, R.string.no_folders_selected, Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("selectedFolders", new ArrayList(activity.selectedPaths));
                    activity.setResult(Activity.RESULT_OK, intent);
                    activity.finish();
                }
                break;
            default:
                resultCanceled = FolderSelectionActivity.RESULT_CANCELED;
                activity.setResult(Activity.RESULT_CANCELED);
                activity.finish();
        }

    }
}
