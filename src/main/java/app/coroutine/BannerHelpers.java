/*
 * The app's own small banner helpers: the display metrics of a Display, and a banner request for
 * an AdView of a given size.
 */
package app.coroutine;

import android.util.DisplayMetrics;
import android.view.Display;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public final class BannerHelpers {
    private BannerHelpers() {
    }

    /** The metrics of the given display, filled by Display.getMetrics. */
    public static DisplayMetrics displayMetrics(Display display) {
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        return metrics;
    }

    /** Sets the banner size on the view and returns a new default ad request for it. */
    public static AdRequest bannerRequest(AdView adView, AdSize adSize) {
        adView.setAdSize(adSize);
        return new AdRequest.Builder().build();
    }
}
