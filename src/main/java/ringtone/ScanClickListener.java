/*
 * Taps on the music scan screen. 0-2 (the select-folders button, the reminder card, the folder
 * text) open the folder picker. 3 is the scan button: while a scan runs it stops it, otherwise it
 * starts one (asking first when no folder was chosen).
 */
package ringtone;

import android.view.View;

import com.zalledex.ringtone.util.ScanMusic;

public final class ScanClickListener implements View.OnClickListener {
    public final ScanMusic activity;
    public final int action;

    public ScanClickListener(ScanMusic activity, int action) {
        this.activity = activity;
        this.action = action;
    }

    @Override
    public void onClick(View v) {
        if (action != 3) {
            activity.openFolderSelection();
            return;
        }
        if (activity.scanState == 1) {
            activity.scanStopped = true;
            activity.resetScanUi(false);
        } else {
            ScanMusic.promptOrStartScan(activity);
        }
    }
}
