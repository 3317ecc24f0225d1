/*
 * Runs work for ShowFolderList chosen by action. Action 0 loads the stored folder map and hands it
 * to the UI thread through a DispatchRunnable, and any other action builds and loads an adaptive
 * banner unless ads are disabled.
 */
package app.filebrowser;

import android.util.DisplayMetrics;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.zalledex.ringtone.R;
import com.zalledex.ringtone.filebrowser.ShowFolderList;

import java.util.HashMap;

import app.coroutine.DispatchRunnable;
import app.ringtone.AppConstants;
import app.ringtone.AppUtils;

public final class ShowFolderListAdsTask implements Runnable {

    public final int action;
    public final ShowFolderList list;

    public ShowFolderListAdsTask(ShowFolderList list, int action) {
        this.action = action;
        this.list = list;
    }

    @Override
    public final void run() {
        switch (action) {
            case 0: {
                HashMap<Integer, String> foldersToShow = AppUtils.loadFolderMap(list);

                // Update ui thread
                list.runOnUiThread(
                        new DispatchRunnable(16, list, foldersToShow)
                );
                return;
            }
            default: {
                // When ads are not allowed, nothing is created and the container keeps its current
                // children.
                if (AppConstants.adsAllowed) {
                    if (list.adView != null) {
                        list.adView.destroy();
                    }
                    list.adView = new AdView(list);
                    list.adView.setAdUnitId(list.getString(R.string.ad_banner_unit_id));
                    // Clearing the container first means a repeated run replaces the banner
                    // instead of adding a second one.
                    list.adContainer.removeAllViews();
                    list.adContainer.addView(list.adView);
                    // Adaptive banner as wide as the container, or the screen before layout
                    DisplayMetrics metrics = list.getResources().getDisplayMetrics();
                    // The banner width is in density-independent units: the container's pixel
                    // width divided by density, or the screen width when the container has not
                    // been laid out and reports 0. Example: a width of 0, a screen 1080 pixels
                    // wide and a density of 2.75 give 392.
                    float density = metrics.density;
                    float width = list.adContainer.getWidth();
                    AdSize adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(list,
                            (int) ((width == 0.0F ? metrics.widthPixels : width) / density));
                    list.adView.setAdSize(adSize);
                    AdRequest request = new AdRequest.Builder().build();
                    list.adView.loadAd(request);
                }
                return;
            }
        }
    }

}
