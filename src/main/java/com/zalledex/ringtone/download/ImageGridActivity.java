/*
 * A screen that shows a grid of images with a toolbar and a banner ad area. onCreate fills a
 * GridView from an ImageAdapter and routes item clicks to an ItemClickListener of kind 2. It also
 * posts the banner load onto the ad container. Every toolbar and ad step is skipped when its view is
 * missing from the layout. The up arrow closes the screen.
 */
package com.zalledex.ringtone.download;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.FrameLayout;
import android.widget.GridView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.ads.AdView;
import com.google.android.material.appbar.AppBarLayout;
import com.zalledex.ringtone.R;

import app.ads.BaseActivity;
import app.filebrowser.BannerLoader;

import base.ItemClickListener;

import app.dispatch.AdHelper;

import app.ringtone.player.ImageAdapter;

public class ImageGridActivity extends BaseActivity
{
    /**
     * Set by the banner load posted in onCreate; it stays null when ads are off.
     */
    public AdView adView;
    public FrameLayout adContainer;
    public Toolbar toolbar;
    public static final int defaultIndex = 0;
    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_grid);

        // The ad container is optional: a null result skips its insets here and the post at the
        // end of onCreate.
        adContainer = findViewById(R.id.ad_view_container);
        if (adContainer != null) {
            AdHelper.applyWindowInsets(adContainer);
        }

        toolbar = findViewById(R.id.toolbar);
        if (toolbar != null)
        {
            setSupportActionBar(toolbar);
            // The action bar calls run only when setSupportActionBar left an action bar in place;
            // otherwise only setupAppBar runs.
            if (getSupportActionBar() != null)
            {
                getSupportActionBar().setTitle(R.string.download_title);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setHomeButtonEnabled(true);
            }
            AppBarLayout appBarLayout = findViewById(R.id.appbar_layout);
            setupAppBar(toolbar, appBarLayout);
        }
        GridView gridView = (GridView) findViewById(R.id.gridView);
        // The grid has no null check, so the layout must contain R.id.gridView or onCreate fails
        // here.
        AdHelper.applyListInsets(gridView);
        gridView.setAdapter(new ImageAdapter(this));
        gridView.setOnItemClickListener(new ItemClickListener(this, 2));
        if (adContainer != null)
        {
            // View.post delays the banner load until the container is attached and the current
            // message has finished.
            adContainer.post(() -> adView = BannerLoader.load(this, adContainer));
        }
    }

    @Override
    public final void onDestroy()
    {
        // The ad is destroyed before super.onDestroy so it is torn down while the activity is
        // still valid.
        if (adView != null) { adView.destroy(); }
        super.onDestroy();
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item)
    {
        final int id = item.getItemId();
        // The toolbar's home arrow finishes this activity; every other item goes to the base
        // class.
        if (id == android.R.id.home)
        {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
