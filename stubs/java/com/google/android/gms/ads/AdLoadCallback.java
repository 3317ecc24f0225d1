/*
 * Stand-in for Google Mobile Ads (com.google.android.gms.ads.AdLoadCallback), which is not served
 * here. The base of the full-screen ad load callbacks.
 */
package com.google.android.gms.ads;

public abstract class AdLoadCallback<AdT> {
    public void onAdLoaded(AdT ad) {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }
}
