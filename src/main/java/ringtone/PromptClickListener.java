/*
 * Buttons of the "no folder chosen" prompt of the music scan screen: 0 scans all folders, 1 opens
 * the folder picker.
 */
package ringtone;

import android.content.DialogInterface;

import com.zalledex.ringtone.util.ScanMusic;

public final class PromptClickListener implements DialogInterface.OnClickListener {
    public final ScanMusic activity;
    public final int action;

    public PromptClickListener(ScanMusic activity, int action) {
        this.activity = activity;
        this.action = action;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (action == 0) {
            activity.startScan();
        } else {
            activity.openFolderSelection();
        }
    }
}
