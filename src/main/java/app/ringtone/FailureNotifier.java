/*
 * Runs on the UI thread for EditTagActivity. Action 0 shows an error snackbar; any other action
 * sends the item position back as the result and closes the activity.
 */
package app.ringtone;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.RelativeLayout;

import com.google.android.material.snackbar.Snackbar;
import com.zalledex.ringtone.R;
import com.zalledex.ringtone.util.EditTagActivity;

public final class FailureNotifier implements Runnable {

    public final int action;
    public final EditTagActivity activity;

    public FailureNotifier(EditTagActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public void run() {
        EditTagActivity a = activity;
        switch (action) {
            case 0:
                RelativeLayout rootLayout = a.rootLayout;
                // A snackbar needs a view to attach to, so nothing is shown when rootLayout is
                // null.
                if (rootLayout != null) {
                    Snackbar.make(rootLayout, a.getText(R.string.edit_tag_error_text), Snackbar.LENGTH_SHORT).show();
                }
                break;
            default:
                Intent intent = new Intent();
                // The position travels as the text of the Uri: position 5 becomes the Uri "5",
                // which the caller can parse back into a number.
                intent.setData(Uri.parse(String.valueOf(a.position)));
                a.setResult(Activity.RESULT_OK, intent);
                a.finish();
                break;
        }
    }
}
