/*
 * The app's UI follow-up after background work; kind picks the screen.
 * Kind 1: RingtoneCategoryActivity after its list load (CategoryLoadTask) - hides the spinner,
 * re-enables and refreshes the list, and names a failure by viewType (2 timeout, 3 empty, 4 bad
 * address, 5 network error). Kind 2: EditTagActivity after the database update - success returns
 * the result and closes the screen, failure shows the edit error.
 */
package app.ringtone.player;

import android.view.View;
import android.widget.Toast;

import com.zalledex.ringtone.R;
import com.zalledex.ringtone.download.RingtoneCategoryActivity;
import com.zalledex.ringtone.util.EditTagActivity;

import app.ringtone.FailureNotifier;

public final class WorkDoneRunnable implements Runnable {
    public final Object activity;
    public final boolean success;
    public final int kind;

    public WorkDoneRunnable(Object activity, boolean success, int kind) {
        this.activity = activity;
        this.success = success;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 2) {
            EditTagActivity editTag = (EditTagActivity) activity;
            new FailureNotifier(editTag, success ? 1 : 0).run();
            return;
        }
        RingtoneCategoryActivity category = (RingtoneCategoryActivity) activity;
        if (category.isFinishing() || category.isDestroyed()) {
            return;
        }
        if (category.loadingSpinner != null) {
            category.loadingSpinner.setVisibility(View.GONE);
        }
        if (category.recyclerView != null) {
            category.recyclerView.setEnabled(true);
        }
        category.refreshList();
        int message;
        switch (category.viewType) {
            case 1:
                return;
            case 2:
                message = R.string.category_load_timeout;
                break;
            case 3:
                message = R.string.category_load_empty;
                break;
            default:
                message = R.string.category_load_failed;
                break;
        }
        Toast.makeText(category, message, Toast.LENGTH_SHORT).show();
    }
}
