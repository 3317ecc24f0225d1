/*
 * Shows a settings screen: a toolbar with up navigation, a settings fragment placed in
 * content_frame, and a banner container prepared by AdHelper. onCreate sets up the views and then
 * posts a task onto the ad container. The ad view, when set, is paused, resumed and destroyed
 * along with the activity.
 */
package com.zalledex.ringtone.util;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.ads.AdView;
import com.google.android.material.appbar.AppBarLayout;
import com.zalledex.ringtone.R;

import app.ads.BaseActivity;

import app.dispatch.AdHelper;
import app.filebrowser.BannerLoader;

import app.ringtone.SettingsFragment;

public class SettingsActivity extends BaseActivity {

    public static final int DEFAULT_VALUE = 0;

    public Toolbar toolbar;
    public AdView adView;
    public FrameLayout adContainer;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_activity);
        // The main screen reloads its library only on an OK result from here (hidden folders shown
        // again, sort order), as HiddenFolderList answers on each refresh.
        setResult(RESULT_OK);
        this.adContainer = (FrameLayout) findViewById(R.id.ad_view_container);
        if (adContainer != null) {
            AdHelper.setupAdContainer(adContainer);
        }
        View contentFrame = findViewById(R.id.content_frame);
        if (contentFrame != null) {
            AdHelper.setupContent(contentFrame);
        }
        this.toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle(R.string.default_setting_text);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setHomeButtonEnabled(true);
            }
            AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.appbar_layout);
            BaseActivity.setupAppBar(toolbar, appBarLayout);
        }
        // replace swaps whatever fragment content_frame already holds for a new SettingsFragment.
        getFragmentManager().beginTransaction().replace(R.id.content_frame, new SettingsFragment(0)).commit();
        if (this.adContainer != null) {
            // Posted so the task runs only after the container has been attached and laid out.
            this.adContainer.post(() -> adView = BannerLoader.load(this, adContainer));
        }
    }

    @Override
    public final void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's home (up) button closes this activity.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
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
}
