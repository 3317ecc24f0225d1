/*
 * Handles two AdvanceSetting buttons, chosen by type. Type 0 applies the selection. Without
 * permission to write system settings, it opens that settings screen for this package and stops.
 * Otherwise, if a media source is present, it maps the checked option to a code from 1 to 4 and
 * runs it through performWithMediaPermission, finishing at once when nothing is checked. Any other
 * type simply finishes the activity.
 */
package app.ads;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.zalledex.ringtone.AdvanceSetting;
import com.zalledex.ringtone.R;

public final class AdvanceSettingClickListener implements View.OnClickListener {
    public final int type;
    public final AdvanceSetting setting;

    public AdvanceSettingClickListener(AdvanceSetting advanceSetting, int i) {
        this.type = i;
        this.setting = advanceSetting;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int i = 0;
        switch (this.type) {
            case 0:
                AdvanceSetting advanceSetting = this.setting;
                if (!Settings.System.canWrite(advanceSetting)) {
                    Intent intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
                    StringBuilder sb = new StringBuilder();
                    sb.append("package:");
                    sb.append(advanceSetting.getPackageName());
                    intent.setData(Uri.parse(sb.toString()));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // If the settings screen cannot be started, the failure is only logged and the
                    // click ends.
                    try {
                        advanceSetting.startActivity(intent);
                        return;
                    } catch (Exception e) {
                        Log.e("AdvanceSetting", "error starting permission intent", e);
                        return;
                    }
                }
                // A source counts as present when the string form is non-empty or the item Uri is
                // set.
                if (!TextUtils.isEmpty(advanceSetting.mediaUri) || advanceSetting.mediaItemUri != null) {
                    // The buttons are checked in the order music, ringtone, notification, alarm,
                    // and the first checked one wins: music gives 1 and alarm gives 4.
                    if (advanceSetting.musicButton.isChecked()) {
                        i = 1;
                    } else if (advanceSetting.ringtoneButton.isChecked()) {
                        i = 2;
                    } else if (advanceSetting.notificationButton.isChecked()) {
                        i = 3;
                    } else if (advanceSetting.alarmButton.isChecked()) {
                        i = 4;
                    }
                    if (i == 0) {
                        advanceSetting.finish();
                        return;
                    }
                    // The task holds the code and the activity. A RuntimeException thrown while it
                    // runs is logged and reported with the same write-permission message that is
                    // shown when there is no source.
                    SetAudioTypeAction task = new SetAudioTypeAction(i, 1,
                            advanceSetting);
                    try {
                        advanceSetting.performWithMediaPermission(task);
                        return;
                    } catch (RuntimeException e2) {
                        Log.e("AdvanceSetting", "Failed to update audio classification", e2);
                        Toast.makeText(advanceSetting, R.string.media_write_permission_required, Toast.LENGTH_LONG).show();
                        return;
                    }
                }
                Log.w("AdvanceSetting", "No audio source specified for AdvanceSetting");
                Toast.makeText(advanceSetting, R.string.media_write_permission_required, Toast.LENGTH_LONG).show();
                return;
            default:
                AdvanceSetting advanceSetting2 = this.setting;
                advanceSetting2.finish();
                return;
        }
    }
}
