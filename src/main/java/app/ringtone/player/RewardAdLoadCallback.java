/*
 * Stores a newly loaded rewarded ad on RewardAdActivity and attaches a kind 1 FullScreenCallback
 * that holds this callback, so later dismissals and show failures reach the activity through its
 * activity field. A failed load leaves rewardedAd null, and RewardAdRunnable's polling then runs
 * out.
 */
package app.ringtone.player;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.zalledex.ringtone.download.RewardAdActivity;

public final class RewardAdLoadCallback extends RewardedAdLoadCallback {

    public final RewardAdActivity activity;

    public RewardAdLoadCallback(final RewardAdActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAdLoaded(final RewardedAd rewardedAd) {
        activity.rewardedAd = rewardedAd;
        final FullScreenCallback fullScreenContentCallback = new FullScreenCallback(this, 1);
        rewardedAd.setFullScreenContentCallback(fullScreenContentCallback);
    }

    @Override
    public void onAdFailedToLoad(final LoadAdError loadAdError) {
        activity.rewardedAd = null;
    }
}
