/*
 * Runnable posted to the editor activity's handler to report a failure from a SaveErrorHolder
 * load. Both kinds do the same thing: they show the exception text in the info view, then pass the
 * read_error message and the exception to RingdroidEditActivity.handleFatalError.
 */
package app.ads;

import com.zalledex.ringtone.R;
import com.zalledex.ringtone.RingdroidEditActivity;

public final class ErrorReportRunnable implements Runnable {
    public final int kind;
    public final SaveErrorHolder loader;
    /**
     * Its toString text is shown, and run dereferences it, so it must be non-null.
     */
    public final Exception error;

    public ErrorReportRunnable(SaveErrorHolder saveErrorHolder, Exception exc, int i) {
        this.kind = i;
        this.loader = saveErrorHolder;
        this.error = exc;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                Exception e = this.error;
                RingdroidEditActivity ringdroidEditActivity = this.loader.activity;
                ringdroidEditActivity.infoText.setText(e.toString());
                RingdroidEditActivity.handleFatalError(ringdroidEditActivity, ringdroidEditActivity.getResources().getText(R.string.read_error), e);
                return;
            default:
                Exception e2 = this.error;
                RingdroidEditActivity ringdroidEditActivity2 = this.loader.activity;
                ringdroidEditActivity2.infoText.setText(e2.toString());
                RingdroidEditActivity.handleFatalError(ringdroidEditActivity2, ringdroidEditActivity2.getResources().getText(R.string.read_error), e2);
                return;
        }
    }
}
