/*
 * Receives the outcome of an app-open ad load started by AppOpenAdManager and writes it back into
 * the manager's shared fields. A success stores the ad and its load time and resets the retry
 * counter. A failure schedules a delayed retry through RetryDelayCoroutine up to three times, then
 * resets the counter.
 */
package app.ads;

import android.content.Context;
import android.util.Log;

import app.contacts.ringtone.RetryDelayCoroutine;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.zalledex.ringtone.MyApplication;

import java.util.Date;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlin.coroutines.EmptyCoroutineContext;

public final class AppOpenAdLoadListener extends AppOpenAd.AppOpenAdLoadCallback {
    public final AppOpenAdManager manager;
    public final MyApplication application;
    public final Context context;

    public AppOpenAdLoadListener(AppOpenAdManager manager, MyApplication instance, Context activity) {
        this.manager = manager;
        this.application = instance;
        this.context = activity;
    }

    @Override
    public final void onAdLoaded(AppOpenAd ad) {
        AppOpenAdManager appOpenAdManager = this.manager;
        appOpenAdManager.appOpenAd = ad;
        appOpenAdManager.isLoading = false;
        appOpenAdManager.loadTime = new Date().getTime();
        appOpenAdManager.retryCount = 0;
    }

    @Override
    public final void onAdFailedToLoad(LoadAdError loadError) {
        AppOpenAdManager appOpenAdManager = this.manager;
        appOpenAdManager.isLoading = false;
        // The delay doubles with each retry: counts 0, 1 and 2 give 1000, 2000 and 4000 ms, with a
        // ceiling of 8000.
        int i = appOpenAdManager.retryCount;
        if (i < 3) {
            appOpenAdManager.retryCount = i + 1;
            long delay = (1 << i) * 1000L;
            if (delay > 8000) {
                delay = 8000;
            }
            BuildersKt.launch(this.application.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new RetryDelayCoroutine(delay, this.manager, this.context, null));
        } else {
            Log.w("MyApplication", "Max ad retry count reached, resetting counter");
            // Resetting lets a later showIfAvailable call start a new series of three retries.
            appOpenAdManager.retryCount = 0;
        }
    }
}
