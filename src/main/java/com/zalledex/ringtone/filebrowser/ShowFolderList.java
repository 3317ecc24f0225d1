/*
 * Lists the folders stored as hidden (the Folder table), like HiddenFolderList does for the
 * folders that can be hidden. onCreate loads the stored map on a background thread
 * (ShowFolderListAdsTask 0), which hands it to DispatchRunnable 16 to fill the list; a tapped row
 * opens ShowFolder (request 12345), and an OK result from it reloads the list. The banner is
 * loaded by ShowFolderListAdsTask 1.
 */
package com.zalledex.ringtone.filebrowser;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.ads.AdView;
import com.google.android.material.appbar.AppBarLayout;
import com.zalledex.ringtone.R;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.ads.BaseActivity;
import app.dispatch.AdHelper;
import app.filebrowser.ShowFolderListAdsTask;

public class ShowFolderList extends BaseActivity {
    /** Folder table rows: id to path. */
    public HashMap folders = new HashMap();
    public ListAdapter adapter;
    public ListView listView;
    public TextView emptyView;
    public View loadingView;
    public AdView adView;
    public FrameLayout adContainer;
    public ExecutorService executor;

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.folderlist);
        executor = Executors.newSingleThreadExecutor();
        adContainer = findViewById(R.id.ad_view_container);
        if (adContainer != null) {
            AdHelper.setupAdContainer(adContainer);
        }
        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle(R.string.menu_hidden_folder);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }
            BaseActivity.setupAppBar(toolbar, (AppBarLayout) findViewById(R.id.appbar_layout));
        }
        listView = findViewById(R.id.mainListView);
        AdHelper.setupView(listView);
        emptyView = findViewById(R.id.textView);
        loadingView = findViewById(R.id.progressBar);
        loadFolders();
        if (adContainer != null) {
            adContainer.post(new ShowFolderListAdsTask(this, 1));
        }
    }

    /** Hides the list while the stored folders are read again off the main thread. */
    public final void loadFolders() {
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }
        listView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        executor.execute(new ShowFolderListAdsTask(this, 0));
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == 12345 && resultCode == RESULT_OK) {
            loadFolders();
        }
    }

    @Override
    public final void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        if (adContainer != null) {
            adContainer.post(new ShowFolderListAdsTask(this, 1));
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public final void onPause() {
        super.onPause();
        if (adView != null) {
            adView.pause();
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    public final void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        executor.shutdown();
        super.onDestroy();
    }
}
