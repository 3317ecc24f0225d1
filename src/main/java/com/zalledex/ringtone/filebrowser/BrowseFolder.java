/*
 * Lets the user pick a folder, starting from one of four saved paths chosen by the "type" intent
 * extra. onCreate finds a secondary storage volume and checks storage permission. It then opens
 * the start folder, or shows the roots if that path is not a directory. browseTo lists subfolders
 * and audio files for navigation. showRoots goes straight to primary storage when there is no
 * secondary volume. The Select and Cancel buttons get BrowseFolderClickListener with 0 and 1.
 * Banner ads follow the same lifecycle as in AndroidFileBrowser, and onDestroy stores
 * AppConstants.musicDirectory.
 */
package com.zalledex.ringtone.filebrowser;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.material.appbar.AppBarLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.zalledex.ringtone.R;

import app.ads.BaseActivity;
import base.ItemClickListener;

import app.filebrowser.BrowseFolderClickListener;

import app.dispatch.AdHelper;
import app.dispatch.EffectProcessor;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import adapter.FileItem;
import adapter.FolderAdapter;

import app.permission.PermissionHelper;
import app.permission.PermissionType;

import app.ringtone.AppConstants;

import state.RowState;

public class BrowseFolder extends BaseActivity {

    public PermissionHelper permissionHelper;
    public FirebaseAnalytics analytics;

    // decides how the title and the entry names are built
    public final int displayMode = 2;

    /**
     * Used only as 0, as the substring start and as the lowest indexOf result that is rejected.
     */
    public static final int initialValue = 0;

    /**
     * The rows on screen. It is cleared and refilled by each browse, and each adapter is given
     * this same list, so row positions match indices here.
     */
    public final ArrayList<FileItem> entries = new ArrayList<>();
    public File currentDir = new File("/");
    public boolean hasExternalDir = false;
    public String externalStoragePath;
    /**
     * Keeps the chosen start folder so the permission callback, which may run later, can open it.
     */
    public String startPath;
    public FrameLayout adContainer;
    public Toolbar toolbar;
    public ListView listView;


    @Override
    public final void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Destroys the old banner before loadAd builds a replacement sized for the new
        // configuration.
        if (AppConstants.adsAllowed && adView != null) {
            adView.destroy();
        }
        adView = findViewById(R.id.adView);
        loadAd();
    }

    public AdView adView;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.browsefolder);
        analytics =  FirebaseAnalytics.getInstance(this);


        adContainer = findViewById(R.id.ad_view_container);
        if (adContainer != null)  AdHelper.prepareAdContainer(adContainer);

        toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);

            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle(R.string.main_activity_label);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setHomeButtonEnabled(true);
            }
            AppBarLayout appbar = findViewById(R.id.appbar_layout);
            BaseActivity.setupAppBar(toolbar, appbar);
        }

        listView = findViewById(R.id.mainListView);
        AdHelper.prepareList(listView);

        // The "type" extra picks the start folder, as SettingsFragment sends it: 1 music, 2
        // ringtone, 3 notification, 4 alarm. A missing or unknown value falls back to music.
        // filterExtension holds that folder path.
        int type = getIntent().getIntExtra("type", 1);
        String filterExtension;
        switch (type) {
            case 1:
                filterExtension = AppConstants.currentMusicPath;
                break;
            case 2:
                filterExtension = AppConstants.currentRingtonePath;
                break;
            case 3:
                filterExtension = AppConstants.currentNotificationPath;
                break;
            case 4:
                filterExtension = AppConstants.currentAlarmPath;
                break;
            default:
                filterExtension = AppConstants.currentMusicPath;
                break;
        }


        // Same volume search as AndroidFileBrowser: each app-specific directory is cut before
        // "/Android/data". The first root that differs from primary storage becomes
        // externalStoragePath. Null entries, for volumes that cannot be reached, are skipped.
        final File[] dirs = getExternalFilesDirs(null);
        String primaryStoragePath = Environment.getExternalStorageDirectory().getAbsolutePath();
        String extPath = null;
        for (File dir : dirs) {
            if (dir == null)
                continue;
            String dirPath = dir.getAbsolutePath();
            int index = dirPath.indexOf("/Android/data");
            // index > 0 rejects paths that lack "/Android/data" (-1) and paths that start with it,
            // which would give an empty root.
            if (index > BrowseFolder.initialValue) {
                String testPath = dirPath.substring(BrowseFolder.initialValue, index);
                if (!testPath.equals(primaryStoragePath)) {
                    extPath = testPath;
                    break;
                }
            }
        }

        externalStoragePath = extPath;
        if (externalStoragePath != null && !externalStoragePath.equals("")) {
            hasExternalDir = true;
        }

        startPath = filterExtension;

        // Repeats the directory-or-roots choice once permission is granted. If permission is
        // refused, the list stays empty.
        permissionHelper = EffectProcessor.createPermissionHelper(this, result -> {
            if (result.isGranted()) {
                File dir = new File(startPath);
                if (dir.isDirectory()) browseTo(dir); else showRoots();
            }
        });
        if (permissionHelper.isGranted(PermissionType.STORAGE)) {
            File dir = new File(startPath);
            if (dir.isDirectory()) {
                browseTo(dir);
            } else {
                showRoots();
            }
            // Only the path where permission was already held resets the scroll position here.
            listView.setSelection(0);
        } else {
            permissionHelper.requestPermission(PermissionType.STORAGE);
        }

        ((Button)findViewById(R.id.btnSelect)).setOnClickListener(new BrowseFolderClickListener(this, 0));

        ((Button)findViewById(R.id.btnCancel)).setOnClickListener(new BrowseFolderClickListener(this, 1));

        if (adContainer != null) {
            // Runs after layout, so loadAd can usually read the container's real width.
            adContainer.post(this::loadAd);
        }

    }

    @Override
    public final void onDestroy() {
        // Saves the folder last opened by browseTo under "browse_path_preference".
        SharedPreferences prefs =
                PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        prefs.edit().putString("browse_path_preference", AppConstants.musicDirectory)
                .apply();
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's home arrow closes the picker.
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


    /**
     * Has no effect on anything that is not a directory, except the title. A directory becomes
     * currentDir and AppConstants.musicDirectory. Its rows are an up row (unless at "/"), a
     * current-folder row, then sorted subfolders and sorted audio files.
     */
    public final void browseTo(File dir) {
        int mode = displayMode;

        if (mode == 2
                && getSupportActionBar() != null) {
            getSupportActionBar().setTitle(
                    dir.getAbsolutePath() + " :: " + getString(R.string.app_name));
        }

        if (dir.isDirectory()) {
            currentDir = dir;
            AppConstants.musicDirectory = dir.getAbsolutePath();
            File[] subentries = dir.listFiles();
            entries.clear();
            ArrayList<FileItem> dirs = new ArrayList<>();
            ArrayList<FileItem> files = new ArrayList<>();
            String showName;

            if (subentries != null) {
                for (File subentry : subentries) {
                    // Case 0 gives the full path. Case 1 strips the currentDir prefix, so
                    // "/sdcard/Ringtones/x" under "/sdcard/Ringtones" gives "/x". Any other
                    // ordinal gives an empty label and path.
                    switch (RowState.ordinal(mode)) {
                        case 0:
                            showName = subentry.getPath();
                            break;
                        case 1:
                            showName = subentry
                                    .getAbsolutePath()
                                    .substring(currentDir.getAbsolutePath().length());
                            break;
                        default:
                            showName = "";
                    }

                    if (!subentry.isDirectory()) {
                        String fileName = subentry.getName();
                        // Only files whose names end, case-sensitively, with a listed audio ending
                        // get a row. All other files are left out.
                        String[] mAudioEndings = getResources().getStringArray(R.array.fileEndingAudio);
                        for (String ending: mAudioEndings) {
                            if (fileName.endsWith(ending)) {
                                // audio file icon
                                Drawable drawable = getDrawable(2131231033);
                                files.add(new FileItem(showName, showName, drawable));
                                break;
                            }
                        }
                    } else {
                        // folder icon
                        Drawable drawable = getDrawable(2131230985);
                        dirs.add(new FileItem(showName, showName, drawable));
                    }
                }
            }

            // Sorting the two lists apart keeps every folder ahead of every file after they are
            // joined.
            Collections.sort(dirs);

            Collections.sort(files);

            // getParent is null only at "/", which therefore gets no up row.
            if (currentDir.getParent() != null) {
                Drawable drawable = getDrawable(R.drawable.ic_arrow_upward);
                entries.add(new FileItem(getString(R.string.up_one_level), getString(R.string.up_one_level), drawable));
            }

            // current folder icon
            Drawable drawable = getDrawable(2131231034);
            entries.add(new FileItem(getString(R.string.current_dir), getString(R.string.current_dir), drawable));

            entries.addAll(dirs);
            entries.addAll(files);

            FolderAdapter adapter = new FolderAdapter(this);
            adapter.items = entries;
            listView.setAdapter(adapter);
            // The listener is built with 4 here, where AndroidFileBrowser uses 3.
            listView.setOnItemClickListener(new ItemClickListener(this, 4));
        }
    }

    /**
     * Without a secondary volume there is only one root, so the list opens primary storage
     * directly. Otherwise both volumes are listed as roots under the title "/".
     */
    public final void showRoots() {
        if (!hasExternalDir) {
            browseTo(new File(Environment.getExternalStorageDirectory()
                    .getAbsolutePath()));
            return;
        }

        File[] roots = new File[2];
        roots[0] = new File(Environment.getExternalStorageDirectory()
                .getAbsolutePath());
        // Always true here because of the early return above, so roots[1] is never null and the
        // loop needs no null check.
        if (hasExternalDir) {
            roots[1] = new File(externalStoragePath);
        }

        currentDir = new File("/");
        int mode = displayMode;

        if (mode == 2
                && getSupportActionBar() != null) {
            getSupportActionBar().setTitle(
                    getText(R.string.root_text) + " :: "
                            + getString(R.string.app_name));
        }

        entries.clear();
        String showName;
        // counts the roots that were not skipped
        int shown = 0;
        for (int i = 0; i < roots.length; i++) {
            File file = roots[i];

            Drawable drawable;
            // A root that is not a directory is kept only if its name ends with an audio ending.
            // Otherwise the loop moves on without counting it in shown.
            if (!file.isDirectory()) {
                String fileName = file.getName();
                boolean isAudio = false;
                String[] mAudioEndings = getResources().getStringArray(R.array.fileEndingAudio);
                for (String ending: mAudioEndings) {
                    if (fileName.endsWith(ending)) {
                        isAudio = true;
                        break;
                    }
                }

                if (isAudio) {
                    drawable = getResources().getDrawable(2131231033, getTheme());
                } else {
                    continue;
                }
            } else {
                drawable = getResources().getDrawable(2131230985, getTheme());
            }


            switch (RowState.ordinal(mode)) {
                case 0:
                    showName = file.getPath();
                    entries.add(new FileItem(showName, showName, drawable));
                    break;
                case 1:
                    // The first root kept gets the internal label and the primary storage path.
                    // Any later root gets the external label and externalStoragePath.
                    if (shown == 0) {
                        showName = getString(R.string.internal_storage_text);
                        entries.add(new FileItem(showName, Environment
                                .getExternalStorageDirectory().getAbsolutePath(), drawable));
                    } else {
                        showName = getString(R.string.external_storage_text);
                        entries.add(new FileItem(showName, externalStoragePath, drawable));
                    }
                    break;
            }
            shown++;

        }

        // Sorting after both rows are added means their order follows FileItem's ordering, not the
        // volume order.
        Collections.sort(entries);
        FolderAdapter adapter = new FolderAdapter(this);
        adapter.items = entries;
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new ItemClickListener(this, 4));

    }

    /**
     * Returns at once when ads are off. Otherwise it clears the container and adds a new AdView,
     * whose width comes from the container, or from the screen when the container width is still
     * 0, divided by density. For example, 720 px at density 2.0 gives an adaptive banner 360 dp
     * wide.
     */
    public final void loadAd() {
        if (!AppConstants.adsAllowed) {
            return;
        }

        adView = new AdView(this);

        adView.setAdUnitId(getString(R.string.ad_banner_unit_id));
        adContainer.removeAllViews();
        adContainer.addView(adView);

        DisplayMetrics adDisplayMetrics = getResources().getDisplayMetrics();
        float density = adDisplayMetrics.density;
        float adWidthPixels = adContainer.getWidth();
        if (adWidthPixels == 0) {
            adWidthPixels = adDisplayMetrics.widthPixels;
        }
        int adWidth = (int) (adWidthPixels / density);
        AdSize adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);

        adView.setAdSize(adSize);
        AdRequest adRequest = new AdRequest.Builder().build();

        adView.loadAd(adRequest);
    }
}
