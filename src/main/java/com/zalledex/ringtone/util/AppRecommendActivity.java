/*
 * Hosts an AppRecommendFragment in its content frame beneath the app bar, and closes when the home
 * item is selected.
 */
package com.zalledex.ringtone.util;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.appbar.AppBarLayout;
import com.zalledex.ringtone.R;

import app.ads.BaseActivity;

import app.dispatch.AdHelper;

import ringtone.AppRecommendFragment;

public class AppRecommendActivity extends BaseActivity {
    public Toolbar toolbar;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_recommend);

        View contentFrame = findViewById(R.id.content_frame);
        if (contentFrame != null) {
            // Only the content frame is looked up here, so it receives both the bottom insets and
            // the content insets.
            AdHelper.applyBottomInsets(contentFrame);
            AdHelper.applyContentInsets(contentFrame);
        }

        toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle(R.string.app_recommend);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setHomeButtonEnabled(true);
            }
            
            AppBarLayout appBarLayout = findViewById(R.id.appbar_layout);
            BaseActivity.setupAppBar(toolbar, appBarLayout);
        }

        // Replacing the fragment on every onCreate keeps one AppRecommendFragment in the frame
        // after recreation.
        getFragmentManager().beginTransaction()
            .replace(R.id.content_frame, new AppRecommendFragment(0))
            .commit();
    }
    
    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // The home item is the toolbar's up arrow; other items fall through to the base class.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
