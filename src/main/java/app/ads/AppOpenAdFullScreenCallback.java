/*
 * Tracks the lifecycle of a shown app-open ad for AppOpenAdManager. When the ad is dismissed or
 * fails to show, the ad is dropped and isShowing is cleared before showIfAvailable is called
 * again; that call finds no ad and so may request a new one. A successful show records the time in
 * the application's lastAdShownTime.
 */
package app.ads;

import android.app.Activity;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.zalledex.ringtone.MyApplication;

public final class AppOpenAdFullScreenCallback extends FullScreenContentCallback {
    public final AppOpenAdManager manager;
    public final Activity activity;
    public final MyApplication application;

    public AppOpenAdFullScreenCallback(AppOpenAdManager manager, Object obj, Activity activity, MyApplication instance) {
        this.manager = manager;
        this.activity = activity;
        this.application = instance;
    }

    @Override
    public final void onAdDismissedFullScreenContent() {
        AppOpenAdManager appOpenAdManager = this.manager;
        // Clearing appOpenAd first is what makes the following showIfAvailable call treat the ad
        // as missing.
        appOpenAdManager.appOpenAd = null;
        appOpenAdManager.isShowing = false;
        appOpenAdManager.showIfAvailable(this.activity);
    }

    @Override
    public final void onAdFailedToShowFullScreenContent(AdError adError) {
        AppOpenAdManager appOpenAdManager = this.manager;
        appOpenAdManager.appOpenAd = null;
        appOpenAdManager.isShowing = false;
        appOpenAdManager.showIfAvailable(this.activity);
    }

    @Override
    public final void onAdShowedFullScreenContent() {
        this.application.lastAdShownTime = System.currentTimeMillis();
    }
}
