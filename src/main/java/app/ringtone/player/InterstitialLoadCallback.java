/*
 * Stores the result of an interstitial ad load on the activity that asked for it, and kind chooses
 * that activity: 0 casts the host to MusicPlayerActivity and any other value casts it to
 * EvneViaActivity. A successful load writes the ad into the host's interstitialAd field. Only
 * the kind 0 path also attaches a FullScreenCallback, so that dismissing the ad or failing to show
 * it clears the field and requests a new ad. A failed load logs the error and resets the field to
 * null, so code that checks interstitialAd sees no ad.
 */
package app.ringtone.player;

import android.util.Log;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import app.ads.BaseActivity;
import com.zalledex.ringtone.download.MusicPlayerActivity;
import com.zalledex.ringtone.ui.picker.EvneViaActivity;

// Interstitial load callback shared by MusicPlayerActivity (kind 0) and EvneViaActivity (any other kind).
public final class InterstitialLoadCallback extends InterstitialAdLoadCallback {

    /**
     * Picks the branch in both callbacks. The host passed in must match it, or the cast throws
     * ClassCastException.
     */
    public final int kind;
    public final BaseActivity host;

    public InterstitialLoadCallback(final BaseActivity host, final int kind) {
        this.kind = kind;
        this.host = host;
    }

    @Override
    public void onAdLoaded(final InterstitialAd interstitialAd) {
        switch (kind) {
            case 0: {
                final MusicPlayerActivity activity = (MusicPlayerActivity) host;
                activity.interstitialAd = interstitialAd;
                if (activity.interstitialAd != null) {
                    final FullScreenCallback fullScreenContentCallback = new FullScreenCallback(activity, 0);
                    activity.interstitialAd.setFullScreenContentCallback(fullScreenContentCallback);
                }
                break;
            }
            default: {
                com.zalledex.ringtone.ui.picker.EvneViaActivity activity = (com.zalledex.ringtone.ui.picker.EvneViaActivity) host;
                activity.interstitialAd = interstitialAd;
                Log.i("EvneViaActivity", "Interstitial ad loaded");
                break;
            }
        }
    }

    @Override
    public void onAdFailedToLoad(final LoadAdError loadAdError) {
        switch (kind) {
            case 0:
                Log.e("MusicPlayerActivity", "InterstitialAd failed to load: " + loadAdError.getMessage());
                ((MusicPlayerActivity) host).interstitialAd = null;
                break;
            default:
                Log.i("EvneViaActivity", "Interstitial ad failed to load: " + loadAdError.getMessage());
                ((EvneViaActivity) host).interstitialAd = null;
                break;
        }
    }
}
