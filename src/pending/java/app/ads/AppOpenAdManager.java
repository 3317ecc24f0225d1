/*
 * Holds app-open ad state that AppOpenAdLoadListener and AppOpenAdFullScreenCallback write: the
 * loaded ad, its load time, isLoading, isShowing and the retry count. showIfAvailable does nothing
 * under Robolectric or while a load is pending. It acts only when no ad is held or the held ad is
 * at least four hours old.
 */
package app.ads;

import android.content.Context;

import androidx.lifecycle.l0_2;
import app.coroutine.RingtoneSuspendLambda;
import app.ringtone.AppConstants;
import app.util.MemoryUtils;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.zalledex.ringtone.MyApplication;
import com.zalledex.ringtone.R;

import java.util.Date;

import d8.d_2;
import y7.v_2;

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
        d_2 companionScope = instance.scope;
        if (!AppConstants.isRobolectric && !this.isLoading) {
            AppOpenAd openAd = this.appOpenAd;
            // A loaded ad is reused for up to four hours.
            if (openAd == null || new Date().getTime() - this.loadTime >= 14400000) {
                // Branches on the purchases state: when isAdFree() is false, the l0_2 job is
                // handed to v_2.r at most once per manager, because loadRequested is never cleared
                // in this code.
                if (!instance.purchases.isAdFree()) {
                    if (!this.loadRequested) {
                        this.loadRequested = true;
                        v_2.r(companionScope, null, null, new l0_2(instance, this, activity, null, 7), 3);
                    }
                } else if (MemoryUtils.isLowMemory(activity)) {
                    v_2.r(companionScope, null, null, new RingtoneSuspendLambda(this, activity, null, 12), 3);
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
            }
        }
    }
}
