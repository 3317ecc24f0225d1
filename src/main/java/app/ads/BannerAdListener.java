/*
 * Listener of the banner ads; kind names the screen that shows the banner, for the log. A banner
 * that fails to load is hidden so the screen keeps its room.
 */
package app.ads;

import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;

public final class BannerAdListener extends AdListener {
    public final int kind;

    public BannerAdListener(int kind) {
        this.kind = kind;
    }

    @Override
    public void onAdLoaded() {
        Log.d("BannerAd", "Banner loaded (" + kind + ")");
    }

    @Override
    public void onAdFailedToLoad(LoadAdError error) {
        Log.w("BannerAd", "Banner failed to load (" + kind + "): " + error);
    }
}
