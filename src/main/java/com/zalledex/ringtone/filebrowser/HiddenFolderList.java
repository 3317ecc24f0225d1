/*
 * Shows a list of folders gathered by a background scan, once storage permission is held. onCreate
 * builds the views and the permission helper, then either starts a scan or requests permission,
 * and onActivityResult retries the scan when that request comes back. startScan shows the progress
 * bar and hands a MusicFolderScanTask to a single-thread executor. updateList turns whatever the
 * shared folders map holds into a sorted list. A banner ad is sized from the container width and
 * rebuilt on configuration changes.
 */
package com.zalledex.ringtone.filebrowser;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.ads.BaseActivity;
import comparators.EntryComparator;
import app.dispatch.AdHelper;
import app.dispatch.EffectProcessor;
import app.filebrowser.FolderItemClickListener;
import app.filebrowser.HiddenFolderAdapter;
import app.filebrowser.MusicFolderScanTask;
import app.permission.PermissionHelper;
import app.permission.PermissionType;
import app.ringtone.AppConstants;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.material.appbar.AppBarLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.zalledex.ringtone.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HiddenFolderList extends BaseActivity {

    public static final int flagNone = 0;
    public FirebaseAnalytics analytics;
    /**
     * Raw map read by updateList through its entry set; its own iteration order does not matter
     * because the entries are sorted on every refresh.
     */
    public HashMap folders = new HashMap();
    public PermissionHelper permissionHelper;
    public HiddenFolderAdapter adapter;
    /**
     * Single-thread executor, so scans queued by repeated startScan calls run one after another
     * and never in parallel; it is shut down in onDestroy.
     */
    public ExecutorService executor;
    public ListView listView;
    public TextView emptyText;
    public ProgressBar progressBar;
    public Toolbar toolbar;
    public FrameLayout adContainer;
    public AdView adView;

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // A scan restarts only when the result code is RESULT_OK, the request code is 1234 and
        // the permission check passes again; any other result leaves the screen unchanged.
        if (resultCode == RESULT_OK && requestCode == 1234 && this.permissionHelper.isGranted(PermissionType.STORAGE)) {
            startScan();
        }
    }

    @Override
    public final void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // The list is rebuilt unless a scan is still running, and the banner recreated, because
        // the adaptive ad size is computed from the container width, which can change with the
        // configuration.
        if (this.progressBar == null || this.progressBar.getVisibility() != View.VISIBLE) {
            updateList();
        }
        loadBannerAd();
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.folderlist);
        this.analytics = FirebaseAnalytics.getInstance(this);
        // Created before either startScan call below, which would otherwise hit a null executor.
        this.executor = Executors.newSingleThreadExecutor();
        this.adContainer = (FrameLayout) findViewById(R.id.ad_view_container);
        if (this.adContainer != null) {
            AdHelper.setupAdContainer(this.adContainer);
        }
        Toolbar findViewById = findViewById(R.id.toolbar);
        this.toolbar = findViewById;
        if (findViewById != null) {
            setSupportActionBar(findViewById);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle(R.string.menu_hidden_folder);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setHomeButtonEnabled(true);
            }
            BaseActivity.setupAppBar(this.toolbar, (AppBarLayout) findViewById(R.id.appbar_layout));
        }
        ListView listView = (ListView) findViewById(R.id.mainListView);
        this.listView = listView;
        AdHelper.setupView(listView);
        this.emptyText = (TextView) findViewById(R.id.textView);
        this.progressBar = (ProgressBar) findViewById(R.id.progressBar);
        this.permissionHelper = EffectProcessor.createPermissionHelper(this, result -> {
            if (result.isGranted()) startScan();
        });
        // Scans at once when access is already held; otherwise it asks for it, and the granted
        // path comes back through onActivityResult.
        if (this.permissionHelper.isGranted(PermissionType.STORAGE)) {
            startScan();
        } else {
            this.permissionHelper.requestPermission(PermissionType.STORAGE);
        }
        View view = this.adContainer;
        if (view != null) {
            // View.post queues the task on the UI thread's message queue, so it runs after
            // onCreate returns and after the scan has been started above.
            view.post(new MusicFolderScanTask(this, 1));
        }
    }

    @Override
    public final void onDestroy() {
        AdView adView = this.adView;
        if (adView != null) {
            adView.destroy();
        }
        ExecutorService executorService = this.executor;
        // shutdown lets a scan that is already running finish but rejects new ones; the isShutdown
        // check avoids a second shutdown call.
        if (executorService != null && !executorService.isShutdown()) {
            this.executor.shutdown();
        }
        super.onDestroy();
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem menuItem) {
        // Only this one item id closes the screen; every other menu item is handled by the base
        // class.
        if (menuItem.getItemId() != 16908332) {
            return super.onOptionsItemSelected(menuItem);
        }
        finish();
        return true;
    }

    @Override
    public final void onPause() {
        super.onPause();
        AdView adView = this.adView;
        if (adView != null) {
            adView.pause();
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        AdView adView = this.adView;
        if (adView != null) {
            adView.resume();
        }
    }

    /**
     * Changes views, so it must run on the main thread. Entries are copied into a new list and
     * sorted with EntryComparator(3), leaving the map untouched, and each call replaces both the
     * adapter and the click listener.
     */
    public final void updateList() {
        ProgressBar progressBar = this.progressBar;
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
        ArrayList arrayList = new ArrayList(this.folders.entrySet());
        arrayList.sort(new EntryComparator(3));
        this.adapter = new HiddenFolderAdapter(this, this, arrayList);
        this.listView.setAdapter(this.adapter);
        this.listView.setOnItemClickListener(new FolderItemClickListener(this, 0));
        // Exactly one of the list and the empty message ends up visible; with zero entries the
        // empty text shows no_music_folder_text.
        if (arrayList.size() > 0) {
            this.emptyText.setVisibility(View.GONE);
            this.listView.setVisibility(View.VISIBLE);
        } else {
            this.emptyText.setVisibility(View.VISIBLE);
            this.emptyText.setText(R.string.no_music_folder_text);
            this.listView.setVisibility(View.GONE);
        }
        // The result is set on every refresh, so the calling screen receives RESULT_OK even when no
        // folders were found.
        setResult(RESULT_OK);
    }

    /**
     * Skipped entirely when AppConstants.isRobolectric is set. Each call builds a new AdView and
     * clears the container first, so the container only ever holds one banner.
     */
    public final void loadBannerAd() {
        if (!AppConstants.isRobolectric) {
            if (this.adView != null) {
                this.adView.destroy();
            }
            this.adView = new AdView(this);
            this.adView.setAdUnitId(getString(R.string.ad_banner_unit_id));
            this.adContainer.removeAllViews();
            this.adContainer.addView(this.adView);
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            float density = metrics.density;
            float width = (float) this.adContainer.getWidth();
            // Before layout the container has no width, so fall back to the screen width
            if (width == 0.0f) {
                width = (float) metrics.widthPixels;
            }
            // The width is converted from pixels to density-independent units; for example, 1080
            // px at density 2.75 gives 392 after the int cast.
            this.adView.setAdSize(AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, (int) (width / density)));
            this.adView.loadAd(new AdRequest.Builder().build());
        }
    }

    /**
     * The list and the empty text stay hidden while the scan runs, and updateList decides which
     * one reappears. The scan itself runs on the executor, off the main thread.
     */
    public final void startScan() {
        ProgressBar progressBar = this.progressBar;
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
        this.listView.setVisibility(View.GONE);
        this.emptyText.setVisibility(View.GONE);
        this.executor.execute(new MusicFolderScanTask(this, 0));
    }
}
