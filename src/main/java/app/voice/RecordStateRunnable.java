/*
 * Runs work on the recording screen's UI thread, chosen by action. Action 0 handles a recorder
 * that stopped by itself, as posted by RecorderInfoListener. Action 1 handles a recorder error, as
 * posted by RecorderErrorListener. Any other value builds and loads the adaptive banner ad in
 * adContainer. Actions 0 and 1 do nothing once isRecording is false, so late callbacks after a
 * manual stop have no effect.
 */
package app.voice;

import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.zalledex.ringtone.R;
import com.zalledex.ringtone.voicechanger.VoiceChangerRecordActivity;

import app.ads.BannerAdListener;
import app.ringtone.AppConstants;

import java.io.File;

/**
 * Runs recorder state updates and the banner ad setup for the recording screen.
 */
public final class RecordStateRunnable implements Runnable {
    public final int action;
    public final VoiceChangerRecordActivity activity;

    public RecordStateRunnable(VoiceChangerRecordActivity activity, int i) {
        this.action = i;
        this.activity = activity;
    }

    @Override
    public final void run() {
        int action = this.action;
        VoiceChangerRecordActivity activity = this.activity;
        switch (action) {
            case 0:
                if (activity.isRecording) {
                    Log.i("VoiceChangerRecord", "Recorder auto-stopped by system");
                    activity.isRecording = false;
                    File file = activity.recordedFile;
                    // Whether the take counts as saved depends only on the file existing, and that
                    // same check picks the toast.
                    activity.hasRecording = file != null && file.exists();
                    activity.releaseRecorder();
                    activity.stopTimer();
                    activity.updateRecordButton();
                    activity.updateControls();
                    if (activity.hasRecording) {
                        Toast.makeText(activity, R.string.voice_changer_record_auto_stopped, Toast.LENGTH_SHORT).show();
                        break;
                    } else {
                        Toast.makeText(activity, R.string.voice_changer_record_stop_error, Toast.LENGTH_SHORT).show();
                        break;
                    }
                }
                break;
            case 1:
                if (activity.isRecording) {
                    Log.e("VoiceChangerRecord", "Handling media recorder error");
                    activity.showError(R.string.voice_changer_record_background_error);
                    activity.releaseRecorder();
                    activity.updateRecordButton();
                    activity.updateControls();
                    break;
                }
                break;
            default:
                // No ad is built under Robolectric or when the layout has no ad container.
                if (!AppConstants.isRobolectric && activity.adContainer != null) {
                    activity.adView = new AdView(activity);
                    activity.adView.setAdUnitId(activity.getString(R.string.ad_banner_unit_id));
                    // Clearing the container first keeps repeated runs from stacking several ad
                    // views.
                    activity.adContainer.removeAllViews();
                    activity.adContainer.addView(activity.adView);
                    DisplayMetrics displayMetrics = new DisplayMetrics();
                    activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                    float f = displayMetrics.density;
                    float width = activity.adContainer.getWidth();
                    // Fall back to the screen width when the container is not laid out yet.
                    if (width == 0.0f || width > displayMetrics.widthPixels) {
                        width = displayMetrics.widthPixels;
                    }
                    // The ad size expects dp. For example, a 1080 px width at density 2.75 gives
                    // 392 after truncation.
                    int i3 = (int) (width / f);
                    AdSize currentOrientationAnchoredAdaptiveBannerAdSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, i3);
                    activity.adView.setAdSize(currentOrientationAnchoredAdaptiveBannerAdSize);
                    AdRequest adRequest = new AdRequest.Builder().build();
                    activity.adView.loadAd(adRequest);
                    activity.adView.setAdListener(new BannerAdListener(6));
                    break;
                }
                break;
        }
    }
}
