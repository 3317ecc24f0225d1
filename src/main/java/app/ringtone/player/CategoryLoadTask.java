/*
 * Runs one of three jobs against a RingtoneCategoryActivity, picked by the mode given at
 * construction: loading an adaptive banner ad into the activity's ad container, showing the
 * loading spinner, or downloading and parsing the current category's ringtone list. The list job
 * writes its outcome into the activity's viewType and ringtones fields, then posts a follow-up to
 * the activity's mainHandler carrying whether rows were added. The ad and spinner jobs touch views
 * directly, so they need the UI thread, while the list job blocks on the network and belongs off
 * it.
 */
package app.ringtone.player;

import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.zalledex.ringtone.MyApplication;
import com.zalledex.ringtone.R;
import com.zalledex.ringtone.download.RingtoneCategoryActivity;

import app.ringtone.AppConstants;
import parser.RingtoneParser;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

public final class CategoryLoadTask implements Runnable {

    public final RingtoneCategoryActivity activity;
    public final int mode;

    public CategoryLoadTask(RingtoneCategoryActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    // Mode 0 loads the banner ad, 1 shows the loading spinner, anything else fetches the category list.
    @Override
    public void run() {
        switch (mode) {
            case 0:
                // No ads for an ad-free purchase or without ad consent; any exception in the block is
                // swallowed, so an ad failure never stops the screen.
                if (!(MyApplication.instance != null && MyApplication.instance.purchases.isAdFree()) && AppConstants.adsAllowed) {
                    try {
                        activity.adView = new AdView(activity);
                        activity.adView.setAdUnitId(activity.getString(R.string.ad_banner_unit_id));
                        // Clearing first keeps repeated runs from stacking several AdView children
                        // in the container.
                        activity.adContainer.removeAllViews();
                        activity.adContainer.addView(activity.adView);
                        Display display = activity.getWindowManager().getDefaultDisplay();
                        DisplayMetrics outMetrics = new DisplayMetrics();
                        display.getMetrics(outMetrics);
                        float density = outMetrics.density;
                        float adWidthPixels = activity.adContainer.getWidth();
                        // Before layout the container reports width 0, so the full screen width is
                        // used instead; the pixel width is then divided by density to get dp, e.g.
                        // 1080 px at density 2.75 gives 392 dp.
                        if (adWidthPixels == 0) adWidthPixels = outMetrics.widthPixels;
                        int adWidth = (int) (adWidthPixels / density);
                        AdSize adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, adWidth);
                        activity.adView.setAdSize(adSize);
                        AdRequest adRequest = new AdRequest.Builder().build();
                        activity.adView.loadAd(adRequest);
                    } catch (Exception ignored) {}
                }
                return;

            case 1:
                activity.loadingSpinner.setVisibility(View.VISIBLE);
                return;

            default:
                boolean shouldSubmit = false;
                // viewType starts at 4, the same value the malformed-URL branch sets, and is
                // replaced only by a parsed result or another caught exception.
                activity.viewType = 4;
                StringBuilder urlBuilder = new StringBuilder();
                // The server address is a setting (default prefs "ringtone_server_url", by default
                // the ringtone_server_url string), so a host can point it at its own server.
                urlBuilder.append(android.preference.PreferenceManager.getDefaultSharedPreferences(activity)
                        .getString("ringtone_server_url", activity.getString(R.string.ringtone_server_url)));
                urlBuilder.append("/category/");
                urlBuilder.append(activity.category);
                urlBuilder.append(".json");
                String url = urlBuilder.toString();
                try {
                    URL ringtoneUrl = new URL(url);
                    URLConnection connection = ringtoneUrl.openConnection();
                    // Both waits are in milliseconds; exceeding either raises
                    // SocketTimeoutException, which is handled apart from other IO errors.
                    connection.setConnectTimeout(8000);
                    connection.setReadTimeout(20000);
                    InputStream inputStream = connection.getInputStream();
                    ArrayList<MediaItem> newRingtones = RingtoneParser.parseRingtones(inputStream);
                    // An empty parse still passes true to the follow-up after clearing old rows,
                    // so the list shows empty instead of stale items.
                    if (newRingtones.isEmpty()) {
                        activity.viewType = 3;
                        if (activity.ringtones != null) activity.ringtones.clear();
                        shouldSubmit = true;
                    } else {
                        activity.viewType = 1;
                        // The existing list is reused and only created when null; what the
                        // follow-up receives depends on addRingtones' return value.
                        if (activity.ringtones != null) activity.ringtones.clear();
                        else activity.ringtones = new ArrayList<>();
                        shouldSubmit = activity.addRingtones(newRingtones);
                    }
                } catch (MalformedURLException e) {
                    activity.viewType = 4;
                } catch (SocketTimeoutException e) {
                    activity.viewType = 2;
                } catch (IOException e) {
                    activity.viewType = 5;
                } catch (Exception e) {
                    activity.viewType = 5;
                }
                // On every exception path shouldSubmit is still false, so the follow-up is told no
                // rows were added.
                boolean submit = shouldSubmit;
                // The result is handed to the activity's mainHandler so the follow-up runs on that
                // handler's thread, not the one doing the download.
                activity.mainHandler.post(new WorkDoneRunnable(activity, submit, 1));
        }
    }
}
