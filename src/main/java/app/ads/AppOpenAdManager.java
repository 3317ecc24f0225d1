/*
 * Holds app-open ad state that AppOpenAdLoadListener and AppOpenAdFullScreenCallback write: the
 * loaded ad, its load time, isLoading, isShowing and the retry count. showIfAvailable does nothing
 * under Robolectric or while a load is pending. It acts only when no ad is held or the held ad is
 * at least four hours old.
 */
package app.ads;

import android.app.Activity;
import android.content.Context;

import app.contacts.ringtone.RetryDelayCoroutine;
import app.ringtone.AppConstants;
import app.util.MemoryUtils;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.zalledex.ringtone.MyApplication;
import com.zalledex.ringtone.R;

import java.util.Date;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineStart;

public final class AppOpenAdManager {
    public AppOpenAd appOpenAd;
    public boolean isLoading;
    public boolean isShowing;
    public long loadTime;
    public boolean loadRequested;
    public int retryCount;
    public final MyApplication application;

    public AppOpenAdManager(MyApplication application) {
        this.application = application;
    }

    public final void showIfAvailable(Context activity) {
        MyApplication instance = this.application;
        CoroutineScope companionScope = instance.scope;
        if (!AppConstants.isRobolectric && !this.isLoading) {
            AppOpenAd openAd = this.appOpenAd;
            // A loaded ad is reused for up to four hours.
            if (openAd == null || new Date().getTime() - this.loadTime >= 14400000) {
                // Branches on the purchases state: an ad-free user gets no ad; the manager only asks
                // once more, at most once, because loadRequested is never cleared in this code.
                if (instance.purchases.isAdFree()) {
                    if (!this.loadRequested) {
                        this.loadRequested = true;
                        BuildersKt.launch(companionScope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new AppOpenAdCoroutine(this, activity, null, 0));
                    }
                } else if (MemoryUtils.isLowMemory(activity)) {
                    // Low memory: the load is tried again a minute later.
                    BuildersKt.launch(companionScope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new RetryDelayCoroutine(60000L, this, activity, null));
                } else {
                    // isLoading is set before the request, so calls made before
                    // AppOpenAdLoadListener answers return early; the load uses the application
                    // instance as its context, not the caller's.
                    this.isLoading = true;
                    AdRequest request = new AdRequest.Builder().build();
                    Context context = instance;
                    String string = instance.getString(R.string.admob_openad_unit_id);
                    AppOpenAd.load(context, string, request, new AppOpenAdLoadListener(this, instance, activity));
                }
            } else if (!this.isShowing && activity instanceof Activity && !instance.purchases.isAdFree()) {
                // A held ad is available: it is shown once, and the callback drops it when it closes.
                this.isShowing = true;
                openAd.setFullScreenContentCallback(new AppOpenAdFullScreenCallback(this, openAd, (Activity) activity, instance));
                openAd.show((Activity) activity);
            }
        }
    }
}
