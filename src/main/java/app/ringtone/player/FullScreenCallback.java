/*
 * Reacts to the show lifecycle of a full-screen ad for three kinds of owner, and kind chooses the
 * owner: 0 treats target as a MusicPlayerActivity, 1 as a RewardAdLoadCallback whose activity is
 * reached through its activity field, and any other value as a EvneViaActivity. For the two
 * interstitial owners, dismissing the ad or failing to show it nulls interstitialAd and calls
 * loadInterstitialAd, so each ad is shown once and a fresh one is then requested. For the rewarded
 * owner, dismissal clears rewardedAd and adShown and then finishes the activity with RESULT_OK,
 * while a show failure only clears rewardedAd. Impression and shown events do nothing for kinds 0
 * and 1 and go to the base class for the others.
 */
package app.ringtone.player;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.zalledex.ringtone.download.MusicPlayerActivity;
import com.zalledex.ringtone.download.RewardAdActivity;
import com.zalledex.ringtone.ui.picker.EvneViaActivity;

// Full screen callback: kind 0 targets MusicPlayerActivity, kind 1 a RewardAdLoadCallback,
// any other kind EvneViaActivity.
public final class FullScreenCallback extends FullScreenContentCallback {

    public final int kind;
    /**
     * Typed as Object because the three kinds need different receivers. Each branch casts it, so
     * target and kind must agree.
     */
    public final Object target;

    public FullScreenCallback(final Object target, final int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onAdClicked() {
        switch (kind) {
            case 0:
                break;
            case 1: {
                final RewardAdLoadCallback loadCallback = (RewardAdLoadCallback) target;
                // A click on the rewarded ad clears adShown. The activity stays open until
                // dismissal finishes it.
                loadCallback.activity.adShown = false;
                break;
            }
            default:
                super.onAdClicked();
                break;
        }
    }

    @Override
    public void onAdDismissedFullScreenContent() {
        switch (kind) {
            case 0: {
                final MusicPlayerActivity activity = (MusicPlayerActivity) target;
                activity.interstitialAd = null;
                activity.loadInterstitialAd();
                break;
            }
            case 1: {
                final RewardAdLoadCallback loadCallback = (RewardAdLoadCallback) target;
                final RewardAdActivity activity = loadCallback.activity;
                activity.rewardedAd = null;
                activity.adShown = false;
                // Every dismissal finishes with RESULT_OK, and no reward is checked here.
                activity.setResult(Activity.RESULT_OK);
                activity.finish();
                break;
            }
            default: {
                final com.zalledex.ringtone.ui.picker.EvneViaActivity activity = (com.zalledex.ringtone.ui.picker.EvneViaActivity) target;
                activity.interstitialAd = null;
                activity.loadInterstitialAd();
                break;
            }
        }
    }

    @Override
    public void onAdFailedToShowFullScreenContent(final AdError adError) {
        switch (kind) {
            case 0: {
                Log.e("MusicPlayerActivity", "InterstitialAd failed to show: " + adError.getMessage());
                final MusicPlayerActivity activity = (MusicPlayerActivity) target;
                activity.interstitialAd = null;
                activity.loadInterstitialAd();
                break;
            }
            case 1: {
                Log.e("RewardAdActivity", "Ad failed to show fullscreen content.");
                final RewardAdLoadCallback loadCallback = (RewardAdLoadCallback) target;
                // Unlike dismissal, a show failure leaves adShown as it is and keeps the activity
                // open.
                loadCallback.activity.rewardedAd = null;
                break;
            }
            default: {
                final com.zalledex.ringtone.ui.picker.EvneViaActivity activity = (com.zalledex.ringtone.ui.picker.EvneViaActivity) target;
                activity.interstitialAd = null;
                activity.loadInterstitialAd();
                break;
            }
        }
    }

    @Override
    public void onAdImpression() {
        switch (kind) {
            case 0:
            case 1:
                break;
            default:
                super.onAdImpression();
                break;
        }
    }

    @Override
    public void onAdShowedFullScreenContent() {
        switch (kind) {
            case 0:
            case 1:
                break;
            default:
                super.onAdShowedFullScreenContent();
                break;
        }
    }
}
