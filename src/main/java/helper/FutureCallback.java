/*
 * Shows a screen's progress bar (R.id.progressBar) before background work starts; the work's
 * follow-up closes the screen or reports the failure.
 */
package helper;

import android.app.Activity;
import android.view.View;

import com.zalledex.ringtone.R;

public final class FutureCallback {
    private FutureCallback() {
    }

    public static void prepare(Activity activity) {
        activity.runOnUiThread(() -> {
            View progress = activity.findViewById(R.id.progressBar);
            if (progress != null) {
                progress.setVisibility(View.VISIBLE);
            }
        });
    }
}
