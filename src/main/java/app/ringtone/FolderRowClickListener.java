/*
 * Handles taps on one row of the folder list and reaches the FolderSelectionActivity through the
 * row holder's adapter. Action 0 navigates: it reads the row item's type and asks the activity to
 * list another directory. Any other action treats the view as the row's checkbox and adds or
 * removes the item's path in the activity's shared selectedPaths set. The activity then recomputes
 * its selection state and the adapter redraws.
 */
package app.ringtone;

import android.view.View;
import android.widget.CheckBox;

import com.zalledex.ringtone.util.FolderSelectionActivity;

import java.io.File;
import java.util.HashSet;

public final class FolderRowClickListener implements View.OnClickListener {
    public final int action;
    public final FolderViewHolder holder;
    public final FileItem item;

    public FolderRowClickListener(FolderViewHolder holder, FileItem item, int action) {
        this.action = action;
        this.holder = holder;
        this.item = item;
    }

    @Override
    public final void onClick(View view) {
        int action = this.action;
        FileItem item = this.item;
        FolderViewHolder holder = this.holder;
        switch (action) {
            case 0:
                FolderSelectionActivity activity = holder.adapter.activity;
                int resultCanceled = FolderSelectionActivity.RESULT_CANCELED;
                // 1: current folder, 2: its parent, 3: default folder, 4: the row's own path
                int type = item.type;
                if (type == 1) {
                    activity.listDirectory(activity.currentDir);
                } else if (type == 2) {
                    // At the filesystem root getParentFile returns null, so tapping the parent row
                    // there does nothing.
                    if (activity.currentDir != null && activity.currentDir.getParentFile() != null) {
                        activity.listDirectory(activity.currentDir.getParentFile());
                    }
                } else if (type == 3) {
                    if (activity.defaultDir != null) {
                        activity.listDirectory(activity.defaultDir);
                    }
                } else if (type == 4) {
                    activity.listDirectory(new File(item.path));
                }
                break;
            default:
                // A CheckBox has already flipped its state when onClick runs, so isChecked is the
                // new value. The cast fails if this listener is attached to any other kind of
                // view.
                boolean checked = ((CheckBox) view).isChecked();
                activity = holder.adapter.activity;
                String path = item.path;
                HashSet selected = activity.selectedPaths;
                // HashSet add and remove ignore repeats, so a path that is already present, or
                // already absent, leaves the set unchanged.
                if (checked) {
                    selected.add(path);
                } else {
                    selected.remove(path);
                }

                activity.updateSelectionState();
                holder.adapter.notifyDataSetChanged();
        }

    }
}
