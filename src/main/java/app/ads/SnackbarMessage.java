/*
 * OK in the editor's tutorial dialog: with "never show again" checked, the tutorial is switched
 * off now and in the saved settings.
 */
package app.ads;

import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.widget.CheckBox;

import app.ringtone.AppConstants;
import com.zalledex.ringtone.RingdroidEditActivity;

public final class SnackbarMessage implements DialogInterface.OnClickListener {
    public final RingdroidEditActivity activity;
    public final CheckBox neverBox;

    public SnackbarMessage(RingdroidEditActivity activity, CheckBox neverBox) {
        this.activity = activity;
        this.neverBox = neverBox;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (neverBox.isChecked()) {
            AppConstants.showHidden = false;
            PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("show_tutorial", false).apply();
        }
        dialog.dismiss();
    }
}
