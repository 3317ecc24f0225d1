/*
 * The app's own small helpers that the build outlined under this name: the display metrics of a
 * Display, and a banner request for an AdView of a given size. Other areas may add their outlined
 * helpers here.
 */
package com.google.android.gms.internal.ads;

import android.util.DisplayMetrics;
import android.view.Display;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public final class d_2 {
    private d_2() {
    }

    /** The metrics of the given display, filled by Display.getMetrics. */
    public static DisplayMetrics f(Display display) {
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        return metrics;
    }

    /** Sets the banner size on the view and returns a new default ad request for it. */
    public static AdRequest g(AdView adView, AdSize adSize) {
        adView.setAdSize(adSize);
        return new AdRequest.Builder().build();
    }
}
