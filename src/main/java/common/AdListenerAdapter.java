/*
 * Banner listener of the music scan screen: logs the banner's load outcome.
 */
package common;

import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;

public final class AdListenerAdapter extends AdListener {
    public final int kind;

    public AdListenerAdapter(int kind) {
        this.kind = kind;
    }

    @Override
    public void onAdLoaded() {
        Log.d("ScanMusic", "Banner ad loaded");
    }

    @Override
    public void onAdFailedToLoad(LoadAdError error) {
        Log.w("ScanMusic", "Banner ad failed to load: " + error.getMessage());
    }
}
