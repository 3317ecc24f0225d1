/*
 * Loads the anchored adaptive banner of a screen into its ad container: a new AdView with the
 * banner unit id replaces whatever the container held, sized to the container width in dp (the
 * display width before layout). Nothing is loaded when ads are turned off (consent refused or
 * the ad-free purchase); load then returns null.
 */
package app.filebrowser;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.zalledex.ringtone.MyApplication;
import com.zalledex.ringtone.R;

import app.ringtone.AppConstants;

public final class BannerLoader {
    private BannerLoader() {
    }

    public static boolean adsOff() {
        return !AppConstants.adsAllowed
                || (MyApplication.instance != null && MyApplication.instance.purchases.isAdFree());
    }

    public static AdView load(Activity activity, ViewGroup container) {
        if (container == null || adsOff() || activity.isFinishing()) {
            return null;
        }
        AdView adView = new AdView(activity);
        adView.setAdUnitId(activity.getString(R.string.ad_banner_unit_id));
        container.removeAllViews();
        container.addView(adView);
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        float width = container.getWidth();
        if (width == 0) {
            width = metrics.widthPixels;
        }
        adView.setAdSize(AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, (int) (width / metrics.density)));
        adView.loadAd(new AdRequest.Builder().build());
        return adView;
    }
}
