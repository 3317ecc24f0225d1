/*
 * Lists storage roots, folders and audio files so the user can pick a file, then opens that file
 * in an editing activity. onCreate finds a secondary storage volume, then calls navigateToStart
 * once storage permission is held, either at once or from the permission callback. navigateToStart
 * chooses between showRoots and browseTo. Both of those rebuild the shared entries list and
 * install a new FolderAdapter and click listener. browseTo also records the open folder in
 * AppConstants.musicDirectory, which onDestroy writes to preferences. Banner ads are built by
 * loadAd after the container is laid out, and they follow the activity's pause, resume and destroy
 * calls.
 */
package com.zalledex.ringtone.filebrowser;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MenuItem;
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

public class AndroidFileBrowser extends BaseActivity {

    public PermissionHelper permissionHelper;
    public FirebaseAnalytics analytics;

    // decides how the title and the entry names are built
    public final int displayMode = 2;
    /**
     * Serves as 0 for substring starts and the indexOf threshold, and as 0 - 1 = -1 for the
     * position passed to browseTo. browseTo reads position only when its argument is not a
     * directory.
     */
    public static final int initialValue = 0;
    /**
     * Holds the rows on screen. It is cleared and refilled by every browse, and each adapter is
     * handed this same list, so a row's position in the list is its index here.
     */
    public final ArrayList<FileItem> entries = new ArrayList<>();

    /**
     * showRoots resets this to "/". browseTo's file branch puts this path in front of a row's
     * relative path to rebuild the full file path.
     */
    public File currentDir = new File("/");
    /**
     * Set to true in onCreate only when a non-empty secondary volume path was found.
     */
    public boolean hasExternalDir = false;
    public String externalStoragePath;
    public FrameLayout adContainer;
    public Toolbar toolbar;
    public ListView listView;
    /**
     * Keeps the saved folder when remembering is on and that folder is still a directory.
     * Otherwise it shows the roots, or goes straight to primary storage when there is no secondary
     * volume. It is called only after permission is held.
     */
    public final void navigateToStart() {
        if (!AppConstants.rememberBrowsePath) {
            showRoots();
        } else {
            File lastSavedDirectory = new File(AppConstants.musicDirectory);
            if (lastSavedDirectory.isDirectory()) {
                // The -1 position is never read, because this branch runs only for a directory.
                browseTo(lastSavedDirectory, AndroidFileBrowser.initialValue - 1);
            } else {
                if (hasExternalDir) {
                    showRoots();
                } else {
                    browseTo(
                            new File(Environment.getExternalStorageDirectory()
                                    .getAbsolutePath()),
                            AndroidFileBrowser.initialValue - 1);
                }
            }
        }

        // Scrolls the newly filled list back to its first row.
        listView.setSelection(0);
    }

    @Override
    public final void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // When ads are allowed, loadAd replaces adView with a new banner sized for the new width,
        // so this lookup only stays in place when ads are off.
        adView = findViewById(R.id.adView);
        loadAd();
    }

    public AdView adView;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.androidfilebrowser);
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

        listView = (ListView) findViewById(R.id.mainListView);

        AdHelper.prepareList(listView);

        // A secondary volume root is found by cutting each app-specific directory at
        // "/Android/data". For example, "/storage/ABCD-1234/Android/data/pkg/files" becomes
        // "/storage/ABCD-1234". The first root that differs from primary storage is kept. Entries
        // are null for volumes that cannot be reached, so they are skipped.
        final File[] dirs = getExternalFilesDirs(null);
        String primaryStoragePath = Environment.getExternalStorageDirectory().getAbsolutePath();
        String extPath = null;
        for (File dir : dirs) {
            if (dir == null) {
                continue;
            }
            String dirPath = dir.getAbsolutePath();
            int index = dirPath.indexOf("/Android/data");
            // Requiring index > 0 rules out both "not found" (-1) and a path that begins with
            // "/Android/data", which would leave an empty root.
            if (index > AndroidFileBrowser.initialValue) {
                String testPath = dirPath.substring(AndroidFileBrowser.initialValue, index);
                if (!testPath.equals(primaryStoragePath)) {
                    extPath = testPath;
                    break;
                }
            }
        }

        externalStoragePath = extPath;
        if (externalStoragePath != null && !externalStoragePath.isEmpty()) {
            hasExternalDir = true;
        }

        // Navigation runs only when permission is granted. If it is refused, the list stays empty.
        permissionHelper = EffectProcessor.createPermissionHelper(this, result -> {
            if (result.isGranted()) navigateToStart();
        });
        if (permissionHelper.isGranted(PermissionType.STORAGE)) {
            navigateToStart();
        } else {
            permissionHelper.requestPermission(PermissionType.STORAGE);
        }

        if (adContainer != null) {
            // Posting this waits until after layout, so loadAd can usually read a real container
            // width.
            adContainer.post(this::loadAd);
        }

    }

    @Override
    public final void onDestroy() {
        // Stores the last folder opened by browseTo under "browse_path_preference".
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
     * For a directory, the list is rebuilt in this order: an up row (left out at "/"), a
     * current-folder row, sorted subfolders, then sorted audio files. For anything else, position
     * picks a row, and that row's path is appended to currentDir. For example, "/sdcard/Music"
     * plus "/a.mp3" gives "/sdcard/Music/a.mp3", which is sent to the editor with ACTION_EDIT
     * before this activity finishes.
     */
    public final void browseTo(File dir, int position) {
        int mode = displayMode;

        // displayMode is a final 2, so the title is set whenever there is an action bar.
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

                    // RowState.ordinal(mode) picks the name. Case 0 gives the full path. Case 1
                    // gives the path relative to currentDir with its leading separator, so
                    // "/sdcard/Music/a.mp3" under "/sdcard/Music" gives "/a.mp3". Any other result
                    // gives an empty string. The same string becomes both the label and the path.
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
                        // A file is listed only if its name ends, case-sensitively, with one of
                        // these endings. Other files are dropped without a row.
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

            // Folders and files are sorted apart, using FileItem's own ordering, so that every
            // folder comes before every file once they are joined below.
            Collections.sort(dirs);

            Collections.sort(files);

            // getParent is null only at the file system root, so "/" gets no up row.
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
            listView.setOnItemClickListener(new ItemClickListener(this, 3));

        } else {
            // The row path is joined to currentDir as plain text, which only gives a valid path
            // when the path is relative with a leading separator, as case 1 produces.
            String newAudioFile = new File(currentDir.getAbsolutePath()
                    + entries.get(position)
                    .path).getAbsolutePath();

            try {
                Intent intent = new Intent(Intent.ACTION_EDIT,
                        Uri.parse(newAudioFile));
                // Tells the editor that it was not opened from a get-content request.
                intent.putExtra("was_get_content_intent", false);
                intent.setClassName("com.zalledex.ringtone",
                        "com.zalledex.ringtone.RingdroidEditActivity");
                startActivityForResult(intent, 1);
                finish();
            } catch (Exception e) {
                // If starting fails, the error is only logged and the browser stays open.
                Log.e("AndroidFileBrowser", "Couldn't start editor");
            }
        }
    }

    /**
     * Builds at most two rows: primary storage, plus the secondary volume when one exists. A root
     * that is not a directory is kept only if its name has an audio ending. With case 0 the path
     * is the label. With case 1 the first root kept is labelled internal and linked to primary
     * storage, and any later one is labelled external. Any other case adds no row.
     */
    public final void showRoots() {
        File[] roots = new File[2];
        roots[0] = new File(Environment.getExternalStorageDirectory()
                .getAbsolutePath());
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
            // roots[1] is null when no secondary volume was found.
            if (file == null) {
                continue;
            }

            Drawable drawable;
            if (!file.isDirectory()) {
                String fileName = file.getName();
                boolean isAudio = false;
                String[] mAudioEndings = getResources().getStringArray(R.array.fileEndingAudio);
                for (String ending : mAudioEndings) {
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

        // Sorting after all rows are added means the order follows FileItem's ordering rather than
        // the order the roots were added.
        Collections.sort(entries);
        FolderAdapter adapter = new FolderAdapter(this);
        adapter.items = entries;
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new ItemClickListener(this, 3));

    }


    /**
     * Does nothing when ads are off. Otherwise it destroys any AdView already in the container,
     * swaps in a new one, and sizes it to the container width converted to dp. If layout has not
     * happened yet, the screen width is used instead. For example, 1080 px at density 2.75 gives
     * (int) 392.7 = 392 dp.
     */
    public final void loadAd() {
        if (!AppConstants.adsAllowed) {
            return;
        }

        adView = new AdView(this);

        adView.setAdUnitId(getString(R.string.ad_banner_unit_id));
        for (int i = 0; i < this.adContainer.getChildCount(); i++) {
            if (this.adContainer.getChildAt(i) instanceof AdView) {
                ((AdView) this.adContainer.getChildAt(i)).destroy();
            }
        }
        this.adContainer.removeAllViews();
        this.adContainer.addView(adView);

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
