/*
 * Runs one of several editor UI actions on RingdroidEditActivity, chosen by type. Type 0 and the
 * default case show the end or the start marker at full alpha. Type 1 refreshes the position and
 * length texts and schedules updateRunnable 100 ms later. Types 2 and 4 load the banner ad, type 3
 * focuses and releases the start marker, and type 6 redraws. Type 5 completes a pending
 * default-sound request and closes the activity.
 */
package app.ads;

import android.media.RingtoneManager;
import android.os.Build;
import android.widget.TextView;
import android.widget.Toast;

import app.ringtone.AppConstants;
import com.zalledex.ringtone.R;
import com.zalledex.ringtone.RingdroidEditActivity;
import com.zalledex.ringtone.WaveformView;

public final class RingdroidUiRunnable implements Runnable {
    public final int type;
    public final RingdroidEditActivity activity;

    public RingdroidUiRunnable(RingdroidEditActivity ringdroidEditActivity, int i) {
        this.type = i;
        this.activity = ringdroidEditActivity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.type) {
            case 0:
                this.activity.endMarkerVisible = true;
                this.activity.endMarker.setAlpha(255);
                return;
            case 1:
                RingdroidEditActivity ringdroidEditActivity = this.activity;
                boolean z2 = false;
                // A text is rewritten only when its position has changed since it was last shown
                // and the user is not focused on that field, so the field the user is editing is
                // left untouched. startX and endX remember the values currently displayed.
                if (ringdroidEditActivity.startPosition != ringdroidEditActivity.startX && !ringdroidEditActivity.startText.hasFocus()) {
                    RingdroidEditActivity ringdroidEditActivity2 = this.activity;
                    ringdroidEditActivity2.startText.setText(ringdroidEditActivity2.formatTimeAt(ringdroidEditActivity2.startPosition));
                    RingdroidEditActivity ringdroidEditActivity3 = this.activity;
                    ringdroidEditActivity3.startX = ringdroidEditActivity3.startPosition;
                }
                if (this.activity.endPosition != this.activity.endX && !this.activity.endText.hasFocus()) {
                    RingdroidEditActivity ringdroidEditActivity4 = this.activity;
                    ringdroidEditActivity4.endText.setText(ringdroidEditActivity4.formatTimeAt(ringdroidEditActivity4.endPosition));
                    RingdroidEditActivity ringdroidEditActivity5 = this.activity;
                    ringdroidEditActivity5.endX = ringdroidEditActivity5.endPosition;
                }
                int i = this.activity.endPosition;
                RingdroidEditActivity ringdroidEditActivity6 = this.activity;
                int i2 = i - ringdroidEditActivity6.startPosition;
                TextView textView = ringdroidEditActivity6.clipLengthText;
                // A zero or negative clip length shows the zero-time string instead of a formatted
                // duration.
                if (i2 <= 0) {
                    textView.setText(R.string.zero_time);
                } else {
                    WaveformView waveformView = ringdroidEditActivity6.waveform;
                    // Until the waveform exists and is ready, the length is treated as 0 ms.
                    if (waveformView != null && waveformView.initialized) {
                        z2 = true;
                    }
                    long millis = z2 ? waveformView.pixelsToMillisecs(i2) / 1000 : 0L;
                    String string = this.activity.getString(R.string.durationformat);
                    // The builder and the argument array are static and shared, so the builder is
                    // emptied and all five arguments are refilled before each format call, and the
                    // text is read back from the returned Formatter.
                    StringBuilder sb2 = RingdroidEditActivity.formatBuilder;
                    sb2.setLength(0);
                    Object[] objArr = RingdroidEditActivity.formatArgs;
                    objArr[0] = Long.valueOf(millis / 3600);
                    objArr[1] = Long.valueOf(millis / 60);
                    objArr[2] = Long.valueOf((millis / 60) % 60);
                    objArr[3] = Long.valueOf(millis);
                    objArr[4] = Long.valueOf(millis % 60);
                    textView.setText(RingdroidEditActivity.formatter.format(string, objArr).toString());
                }
                // The next run is posted whether or not anything changed.
                this.activity.handler.postDelayed(this.activity.startupTask, 100L);
                return;
            case 2:
                RingdroidEditActivity.loadBanner(this.activity);
                return;
            case 3:
                RingdroidEditActivity ringdroidEditActivity7 = this.activity;
                // Focus moves to the start marker before markerTouchEnd is called with it, and
                // updateDisplay then redraws the editor.
                ringdroidEditActivity7.startMarker.requestFocus();
                RingdroidEditActivity ringdroidEditActivity8 = this.activity;
                ringdroidEditActivity8.markerTouchEnd(ringdroidEditActivity8.startMarker);
                this.activity.updateDisplay();
                return;
            case 4:
                RingdroidEditActivity.loadBanner(this.activity);
                return;
            case 5:
                // A value of 1 sets the default ringtone and 2 the default notification. Any other
                // value skips straight to clearing the request and finishing.
                int i3 = this.activity.permissionRequest;
                if (i3 != 1) {
                    if (i3 == 2) {
                        // From API 30 on, the saved file path is passed to AppConstants, and the
                        // call is skipped when the path is empty. Below API 30 the output Uri is
                        // set directly through RingtoneManager, with type 2 in this branch and
                        // type 1 in the ringtone branch.
                        if (Build.VERSION.SDK_INT >= 30) {
                            RingdroidEditActivity ringdroidEditActivity9 = this.activity;
                            if (ringdroidEditActivity9.saveFilePath != null && !ringdroidEditActivity9.saveFilePath.isEmpty()) {
                                RingdroidEditActivity ringdroidEditActivity10 = this.activity;
                                AppConstants.setDefaultNotification(ringdroidEditActivity10, ringdroidEditActivity10.saveFilePath, true);
                            }
                        } else {
                            RingdroidEditActivity ringdroidEditActivity11 = this.activity;
                            if (ringdroidEditActivity11.outputUri != null) {
                                RingtoneManager.setActualDefaultRingtoneUri(ringdroidEditActivity11, 2, ringdroidEditActivity11.outputUri);
                            }
                        }
                        Toast.makeText(this.activity, R.string.default_notification_success_message, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    if (Build.VERSION.SDK_INT >= 30) {
                        RingdroidEditActivity ringdroidEditActivity12 = this.activity;
                        if (ringdroidEditActivity12.saveFilePath != null && !ringdroidEditActivity12.saveFilePath.isEmpty()) {
                            RingdroidEditActivity ringdroidEditActivity13 = this.activity;
                            AppConstants.setDefaultRingtone(ringdroidEditActivity13, ringdroidEditActivity13.saveFilePath, true);
                        }
                    } else {
                        RingdroidEditActivity ringdroidEditActivity14 = this.activity;
                        if (ringdroidEditActivity14.outputUri != null) {
                            RingtoneManager.setActualDefaultRingtoneUri(ringdroidEditActivity14, 1, ringdroidEditActivity14.outputUri);
                        }
                    }
                    Toast.makeText(this.activity, R.string.default_ringtone_success_message, Toast.LENGTH_SHORT).show();
                }
                // Once the request is cleared, running this case again only finishes the activity.
                this.activity.permissionRequest = 0;
                this.activity.finish();
                return;
            case 6:
                this.activity.updateDisplay();
                return;
            default:
                this.activity.startMarkerVisible = true;
                this.activity.startMarker.setAlpha(255);
                return;
        }
    }
}
