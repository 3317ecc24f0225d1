/*
 * Browses device storage folder by folder and wires a select and a cancel button to
 * HideFolderClickListener. onCreate looks for a secondary storage root, then, with storage
 * permission, lists the folder from the "folder" extra, or the storage roots when that path is not
 * a directory. listDirectory and showRoots both clear and refill the shared items list and attach
 * a new FolderAdapter to the list view. currentDirectory and the global
 * AppConstants.musicDirectory track the folder being shown. Besides the fixed navigation rows,
 * only directories and files whose names end in a configured audio extension are listed.
 */
package com.zalledex.ringtone.filebrowser;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import app.ads.BaseActivity;
import app.filebrowser.BannerLoader;
import app.dispatch.AdHelper;
import app.dispatch.EffectProcessor;
import app.filebrowser.HideFolderClickListener;
import app.permission.PermissionHelper;
import app.permission.PermissionType;
import app.ringtone.AppConstants;

import com.google.android.gms.ads.AdView;
import com.google.android.material.appbar.AppBarLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.zalledex.ringtone.R;

import adapter.FolderAdapter;
import adapter.FileItem;

import state.RowState;

import base.ItemClickListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class HideFolder extends BaseActivity {

    public static final int flagNone = 0;
    public FirebaseAnalytics analytics;
    public ListView listView;
    public FrameLayout adContainer;
    public AdView adView;
    /**
     * Always 2. It passes the title checks in listDirectory and showRoots and goes through
     * RowState.ordinal to choose how rows are labelled.
     */
    public final int displayMode = 2;
    public Toolbar toolbar;
    /**
     * Shared row list: every listing clears and refills this same instance, and the adapter is
     * handed it directly rather than a copy.
     */
    public final ArrayList items = new ArrayList();
    /**
     * Starts at "/" and is reset to "/" whenever the roots screen is built.
     */
    public File currentDirectory = new File("/");
    /**
     * Becomes true in onCreate only when a storage root other than the primary one was found;
     * showRoots depends on it to choose between the roots view and the primary directory.
     */
    public boolean hasExternalStorage = false;
    public String externalStoragePath;
    public String startFolder;
    public PermissionHelper permissionHelper;

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.hiddenfolder);
        this.analytics = FirebaseAnalytics.getInstance(this);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        this.toolbar = toolbar;
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle(R.string.music_folder_text);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setHomeButtonEnabled(true);
            }
            BaseActivity.setupAppBar(this.toolbar, (AppBarLayout) findViewById(R.id.appbar_layout));
        }
        ListView listView = (ListView) findViewById(R.id.mainListView);
        this.listView = listView;
        if (listView != null) {
            AdHelper.setupView(listView);
        }
        View findViewById = findViewById(R.id.btLayout);
        if (findViewById != null) {
            AdHelper.setupView(findViewById);
        }
        // Null when the intent carries no "folder" extra.
        this.startFolder = getIntent().getStringExtra("folder");
        // A files dir outside the primary storage marks the root of a removable volume
        File[] externalFilesDirs = getExternalFilesDirs(null);
        String absolutePath = Environment.getExternalStorageDirectory().getAbsolutePath();
        int length = externalFilesDirs.length;
        int index = 0;
        while (true) {
            if (index >= length) {
                break;
            }
            File file = externalFilesDirs[index];
            // Entries of the returned array can be null for volumes that are not available, so
            // they are skipped.
            if (file != null) {
                String absolutePath2 = file.getAbsolutePath();
                // For example, "/storage/sdcard1/Android/data/pkg/files" is cut at the marker to
                // give "/storage/sdcard1". The primary volume gives the same path as
                // getExternalStorageDirectory and is skipped. indexOf > 0 also rejects paths
                // without the marker.
                int indexOf = absolutePath2.indexOf("/Android/data");
                if (indexOf > 0) {
                    String substring = absolutePath2.substring(0, indexOf);
                    if (!substring.equals(absolutePath)) {
                        this.externalStoragePath = substring;
                        // Only the first secondary root found is kept; any further volumes are
                        // ignored.
                        break;
                    }
                }
            }
            index++;
        }
        String str = this.externalStoragePath;
        if (!(str == null || str == "")) {
            this.hasExternalStorage = true;
        }
        this.permissionHelper = EffectProcessor.createPermissionHelper(this, result -> {
            if (result.isGranted()) {
                File start = new File(startFolder != null ? startFolder : "");
                if (start.isDirectory()) listDirectory(start); else showRoots();
            }
        });
        // With permission, the start folder is shown when it is a directory, otherwise showRoots
        // picks the view, and the list scrolls back to its first row.
        if (this.permissionHelper.isGranted(PermissionType.STORAGE)) {
            String str2 = this.startFolder;
            File file2 = new File(str2 != null ? str2 : "");
            if (file2.isDirectory()) {
                listDirectory(file2);
            } else {
                showRoots();
            }
            this.listView.setSelection(0);
        } else {
            this.permissionHelper.requestPermission(PermissionType.STORAGE);
        }
        ((Button) findViewById(R.id.btnSelect)).setOnClickListener(new HideFolderClickListener(this, 0));
        ((Button) findViewById(R.id.btnCancel)).setOnClickListener(new HideFolderClickListener(this, 1));
        this.adContainer = (FrameLayout) findViewById(R.id.ad_view_container);
        if (this.adContainer != null) {
            AdHelper.setupAdContainer(this.adContainer);
        }
        // Queued on the UI thread, so the runnable runs only after onCreate has returned.
        this.adContainer.post(() -> this.adView = BannerLoader.load(this, this.adContainer));
    }

    @Override
    public final void onDestroy() {
        AdView adView = this.adView;
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem menuItem) {
        // Only this one item id closes the screen; all other items go to the base class.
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
     * When the argument is not a directory, only the title check runs and the previous listing,
     * currentDirectory and click listener stay as they were.
     */
    public final void listDirectory(File file) {
        ArrayList arrayList;
        FileItem folderItem;
        String str;
        if (this.displayMode == 2 && getSupportActionBar() != null) {
            // Text is the absolute path joined to the app name, for example "/storage/emulated/0
            // :: " followed by app_name.
            getSupportActionBar().setTitle(file.getAbsolutePath() + " :: " + getString(R.string.app_name));
        }
        if (file.isDirectory()) {
            this.currentDirectory = file;
            // Global value overwritten on every successful listing, so other code reading it sees
            // the folder last shown here.
            AppConstants.musicDirectory = file.getAbsolutePath();
            // listFiles returns null when the folder cannot be read; in that case only the fixed
            // navigation rows are shown.
            File[] listFiles = file.listFiles();
            this.items.clear();
            ArrayList arrayList2 = new ArrayList();
            ArrayList arrayList3 = new ArrayList();
            if (listFiles != null) {
                for (File file2 : listFiles) {
                    // Label choice per mode: mode 0 uses the path as built by File, mode 1 uses
                    // the part after the current directory, and any other mode uses an empty
                    // label.
                    int mode = RowState.ordinal(this.displayMode);
                    if (mode == 0) {
                        str = file2.getPath();
                    } else if (mode != 1) {
                        str = "";
                    } else {
                        // With current directory "/storage/emulated/0" and child
                        // "/storage/emulated/0/Music", the label becomes "/Music".
                        str = file2.getAbsolutePath().substring(this.currentDirectory.getAbsolutePath().length());
                    }
                    if (!file2.isDirectory()) {
                        String name = file2.getName();
                        // Case-sensitive suffix match against each configured extension; the first
                        // match adds the file once and stops, and files matching none are dropped.
                        String[] stringArray = getResources().getStringArray(R.array.fileEndingAudio);
                        int length2 = stringArray.length;
                        int j = 0;
                        while (true) {
                            if (j < length2) {
                                if (name.endsWith(stringArray[j])) {
                                    arrayList3.add(new FileItem(str, str, getDrawable(2131231033)));
                                    break;
                                }
                                j++;
                            } else {
                                break;
                            }
                        }
                    } else {
                        arrayList2.add(new FileItem(str, str, getDrawable(2131230985)));
                    }
                }
            }
            // Directories and audio files are sorted apart and appended as two groups, so every
            // folder row comes before every file row, each group in FileItem's natural order.
            Collections.sort(arrayList2);
            Collections.sort(arrayList3);
            // Row order is the up row when a parent exists, then the current-dir row, then
            // directories, then audio files. At "/" getParent is null, so the current-dir row
            // moves from position 1 to 0.
            if (this.currentDirectory.getParent() != null) {
                arrayList = this.items;
                folderItem = new FileItem(getString(R.string.up_one_level), getString(R.string.up_one_level), getDrawable(R.drawable.ic_arrow_upward));
            } else {
                arrayList = this.items;
                folderItem = null;
            }
            if (!(folderItem == null || arrayList == null)) {
                arrayList.add(folderItem);
            }
            this.items.add(new FileItem(getString(R.string.current_dir), getString(R.string.current_dir), getDrawable(2131231034)));
            this.items.addAll(arrayList2);
            this.items.addAll(arrayList3);
            FolderAdapter folderAdapter = new FolderAdapter(this);
            folderAdapter.items = this.items;
            this.listView.setAdapter(folderAdapter);
            // Only listDirectory sets an item listener; setAdapter in showRoots keeps whatever
            // listener was last set here on the view.
            this.listView.setOnItemClickListener(new ItemClickListener(this, 5));
        }
    }

    /**
     * Without a secondary root, no roots screen is built and the primary storage directory is
     * listed instead.
     */
    public final void showRoots() {
        if (this.hasExternalStorage) {
            this.items.clear();
            this.currentDirectory = new File("/");
            if (this.displayMode == 2 && getSupportActionBar() != null) {
                getSupportActionBar().setTitle(getText(R.string.root_text) + " :: " + getString(R.string.app_name));
            }
            // Two candidates: the primary storage directory first and the secondary root second.
            File[] fileArr = {new File(Environment.getExternalStorageDirectory().getAbsolutePath()), null};
            if (this.hasExternalStorage) {
                fileArr[1] = new File(this.externalStoragePath);
            }
            // Counts only the roots actually kept; in mode 1 the first kept root gets
            // internal_storage_text and the next gets external_storage_text.
            int added = 0;
            for (int index = 0; index < 2; index++) {
                File file = fileArr[index];
                Drawable drawable = null;
                if (!file.isDirectory()) {
                    String name = file.getName();
                    boolean isAudio = false;
                    for (String str : getResources().getStringArray(R.array.fileEndingAudio)) {
                        if (name.endsWith(str)) {
                            Resources resources = getResources();
                            drawable = resources.getDrawable(2131231033, getTheme());
                            isAudio = true;
                            break;
                        }
                    }
                    // Plain files that are not audio are left out
                    if (!isAudio) {
                        continue;
                    }
                } else {
                    Resources resources2 = getResources();
                    drawable = resources2.getDrawable(2131230985, getTheme());
                }
                // Mode 0 labels a row with its raw path; mode 1 uses a storage label while the row
                // still carries the real path. Other modes add no row but still advance the
                // counter.
                int mode = RowState.ordinal(this.displayMode);
                if (mode != 0) {
                    if (mode == 1) {
                        if (added == 0) {
                            this.items.add(new FileItem(getString(R.string.internal_storage_text), Environment.getExternalStorageDirectory().getAbsolutePath(), drawable));
                        } else {
                            this.items.add(new FileItem(getString(R.string.external_storage_text), this.externalStoragePath, drawable));
                        }
                    }
                } else {
                    this.items.add(new FileItem(file.getPath(), file.getPath(), drawable));
                }
                added++;
            }
            // Sorted after adding, so the final order follows FileItem's ordering rather than
            // internal-then-external.
            Collections.sort(this.items);
            FolderAdapter folderAdapter = new FolderAdapter(this);
            folderAdapter.items = this.items;
            this.listView.setAdapter(folderAdapter);
            this.listView.setOnItemClickListener(new ItemClickListener(this, 5));
            // The early return limits the primary-directory fallback below to devices without a
            // secondary root.
            return;
        }
        listDirectory(new File(Environment.getExternalStorageDirectory().getAbsolutePath()));
    }
}
