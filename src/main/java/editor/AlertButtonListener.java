/*
 * Buttons of the editor's alerts: 0 is OK on the failure or success alert and closes the editor,
 * 1 is "No" to making a saved notification the default, 2 is "Yes" to it.
 */
package editor;

import android.content.DialogInterface;

import com.zalledex.ringtone.RingdroidEditActivity;

public final class AlertButtonListener implements DialogInterface.OnClickListener {
    public final RingdroidEditActivity activity;
    public final int kind;

    public AlertButtonListener(RingdroidEditActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 0:
                activity.finish();
                break;
            case 1:
                activity.showReviewAfterSave();
                break;
            default:
                AfterSaveHandler.makeDefault(activity, 2);
                break;
        }
    }
}
