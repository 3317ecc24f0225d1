/*
 * Shows an about screen: onCreate applies window insets to the ad container and the content frame,
 * sets up the toolbar and app bar, and places an AboutFragment in the content frame. A task is
 * then posted to the ad container. The AdView field is driven through pause, resume and destroy by
 * the matching lifecycle callbacks, and each call is guarded because the field may still be null.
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

import ringtone.AboutFragment;

public class AboutActivity extends BaseActivity {
    public Toolbar toolbar;

    public static final int INITIAL_VALUE = 0;
    public AdView adView;
    public FrameLayout adViewContainer;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about);

        adViewContainer = findViewById(R.id.ad_view_container);
        if (adViewContainer != null) {
            AdHelper.applyBottomInsets(adViewContainer);
        }

        View contentFrame = findViewById(R.id.content_frame);
        if (contentFrame != null) {
            AdHelper.applyContentInsets(contentFrame);
        }

        toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle(R.string.main_activity_label);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setHomeButtonEnabled(true);
            }
            
            AppBarLayout appBarLayout = findViewById(R.id.appbar_layout);
            BaseActivity.setupAppBar(toolbar, appBarLayout);
        }

        // Using replace rather than add leaves a single AboutFragment in content_frame, even when
        // the activity is recreated.
        getFragmentManager().beginTransaction()
            .replace(R.id.content_frame, new AboutFragment(0))
            .commit();

        if (adViewContainer != null) {
            // post defers the task until the current UI-thread work finishes, so it runs after
            // onCreate returns.
            adViewContainer.post(() -> adView = BannerLoader.load(this, adViewContainer));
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
        // The toolbar's up arrow arrives as android.R.id.home, and finishing returns to the
        // previous screen; every other item goes to the base class.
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
