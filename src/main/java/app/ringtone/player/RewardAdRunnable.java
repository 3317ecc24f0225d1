/*
 * Waits for a rewarded ad and then shows it from RewardAdActivity. Kind 0 sleeps, so it blocks
 * whichever thread runs it: it polls rewardedAd every 500 ms up to six times, about 3 seconds in
 * all. It then posts a kind 1 instance to the UI thread whether or not the ad arrived. If the
 * sleep is interrupted, it clears adShown and posts nothing.
 */
package app.ringtone.player;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.ads.rewarded.RewardedAd;
import com.zalledex.ringtone.R;
import com.zalledex.ringtone.download.RewardAdActivity;

import app.ringtone.AppConstants;
import app.support.AdapterHolder;

public final class RewardAdRunnable implements Runnable {

    public final int kind;
    public final RewardAdActivity activity;

    public RewardAdRunnable(final RewardAdActivity activity, final int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0: {
                int index = RewardAdActivity.defaultIndex;
                try {
                    int attempts = 0;
                    while (activity.rewardedAd == null && attempts < 6) {
                        Thread.sleep(500);
                        attempts++;
                    }
                    activity.runOnUiThread(new RewardAdRunnable(activity, 1));
                } catch (InterruptedException e) {
                    activity.adShown = false;
                    Log.e("RewardAdActivity", "Interrupted while waiting for ad to be ready", e);
                }
                break;
            }
            default: {
                RewardedAd rewardedAd = activity.rewardedAd;
                if (rewardedAd != null) {
                    rewardedAd.show(activity, new AdapterHolder(activity, 15));
                } else {
                    Toast.makeText(activity, activity.getString(R.string.reward_ad_not_ready), Toast.LENGTH_SHORT).show();
                    AppConstants.isReady = false;
                    activity.adShown = false;
                    activity.setResult(Activity.RESULT_OK);
                    activity.finish();
                }
                break;
            }
        }
    }
}
