/*
 * A screen that loads one rewarded ad and lets the user start it from either the large image or
 * the button. Both views share one PlayButtonListener of kind 1. onCreate reads the "category"
 * extra into category. RingtoneCategoryActivity.showRewardAd sends its categoryFlag in that extra,
 * so the value is a single bit or Integer.MAX_VALUE. The ad is requested only when AppConstants
 * says this is a real run. In any other case the activity finishes at once, so the caller's result
 * flow never waits on a missing ad.
 */
package com.zalledex.ringtone.download;

import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.material.appbar.AppBarLayout;
import com.zalledex.ringtone.R;

import app.ads.BaseActivity;
import app.ads.PlayButtonListener;

import app.ringtone.AppConstants;
import app.ringtone.player.RewardAdLoadCallback;

import app.dispatch.AdHelper;

import java.util.Objects;

public class RewardAdActivity extends BaseActivity
{
    /**
     * Declared for the ad from the load below; this class itself never writes it.
     */
    public RewardedAd rewardedAd;
    /**
     * This is the category bit flag from the caller, or Integer.MAX_VALUE for an "all" category.
     * It stays -1 when the intent has no "category" extra.
     */
    public int category = -1;
    public boolean adShown = false;

    public static final int defaultIndex = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reward_video_ad);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.reward_button_text);
        }
        AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.appbar_layout);
        setupAppBar(toolbar, appBarLayout);

        // Apply edge-to-edge insets to content container
        View contentContainer = findViewById(R.id.content_container);
        if (contentContainer != null) {
            AdHelper.applyWindowInsets(contentContainer);
        }

        // The default of -1 matches the field's initial value, so a launch without the extra
        // leaves category unchanged.
        category = getIntent().getIntExtra("category", -1);
        ImageView largeImage = (ImageView) findViewById(R.id.largeImage);
        Button b = (Button) findViewById(R.id.button);
        // One listener instance serves both views, so tapping the image or the button starts the
        // same action.
        PlayButtonListener buttonListener = new PlayButtonListener(this, 1);
        largeImage.setOnClickListener(buttonListener);
        b.setOnClickListener(buttonListener);

        // Load rewarded ad — only in production mode
        if (!AppConstants.isRobolectric
                && AppConstants.isRunning)
        {
            // The load is asynchronous: RewardAdLoadCallback receives this activity, and the
            // result arrives through that callback, not as a return value.
            AdRequest adRequest = new AdRequest.Builder().build();
            RewardedAd.load(this, getString(R.string.admob_reward_unit_id), 
                           adRequest, new RewardAdLoadCallback(this));
        }
        else
        {
            // In test/ad-free/no-consent mode, close immediately
            Log.d("RewardAdActivity", "Skipping reward ad in ad-free/test mode or without consent");
            // finish runs inside onCreate, so the screen closes without ever showing content.
            finish();
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item)
    {
        final int id = item.getItemId();
        if (id == android.R.id.home)
        {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
