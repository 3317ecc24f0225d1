/*
 * Browses device storage folder by folder and wires a select and a cancel button to
 * ShowFolderClickListener. onCreate reads an "id" and a "path" extra and looks for a storage root
 * besides the primary one. With storage permission it lists the path when it is a directory, or
 * the storage roots otherwise. listDirectory and showRoots share the items list, refilling it and
 * attaching a new FolderAdapter each time. currentDirectory and the global
 * AppConstants.musicDirectory follow the folder on screen. Only directories and files with a
 * configured audio extension appear besides the fixed navigation rows.
 */
package com.zalledex.ringtone.filebrowser;

import android.content.Intent;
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
import app.filebrowser.ShowFolderClickListener;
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

public class ShowFolder extends BaseActivity {

    public static final int flagNone = 0;
    /**
     * Read from the "id" intent extra; 0 when the extra is absent.
     */
    public int id;
    public FirebaseAnalytics analytics;
    public ListView listView;
    public FrameLayout adContainer;
    public AdView adView;
    /**
     * Always 2. It satisfies the title checks and, through RowState.ordinal, selects the
     * row-labelling branch in both listing methods.
     */
    public final int displayMode = 2;
    public Toolbar toolbar;
    /**
     * One list instance reused by every listing; it is cleared and refilled, and the adapter
     * receives this same object as its entries.
     */
    public final ArrayList items = new ArrayList();
    /**
     * Initially "/" and set back to "/" each time the roots screen is built.
     */
    public File currentDirectory = new File("/");
    /**
     * True only when onCreate found a root other than the primary storage; showRoots branches on
     * it.
     */
    public boolean hasExternalStorage = false;
    public String externalStoragePath;
    public String startPath;
    public PermissionHelper permissionHelper;

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.showfolder);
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
        Intent intent = getIntent();
        this.id = intent.getIntExtra("id", 0);
        // Null when the intent has no "path" extra.
        this.startPath = intent.getStringExtra("path");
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
            // getExternalFilesDirs may return null entries for volumes that are not mounted, so
            // those are passed over.
            if (file != null) {
                String absolutePath2 = file.getAbsolutePath();
                // For example, "/storage/sdcard1/Android/data/pkg/files" gives "/storage/sdcard1".
                // The primary volume's dir gives the primary path back and is ignored. A result of
                // -1 or 0 fails the > 0 test.
                int indexOf = absolutePath2.indexOf("/Android/data");
                if (indexOf > 0) {
                    String substring = absolutePath2.substring(0, indexOf);
                    if (!substring.equals(absolutePath)) {
                        this.externalStoragePath = substring;
                        // Stops at the first secondary root; additional volumes are never
                        // considered.
                        break;
                    }
                }
            }
            index++;
        }
        String str = this.externalStoragePath;
        // Any non-null path found above enables the roots view in showRoots; otherwise it falls
        // back to the primary directory.
        if (!(str == null || str == "")) {
            this.hasExternalStorage = true;
        }
        this.permissionHelper = EffectProcessor.createPermissionHelper(this, result -> {
            if (result.isGranted()) {
                File start = new File(startPath != null ? startPath : "");
                if (start.isDirectory()) listDirectory(start); else showRoots();
            }
        });
        // When permission is held, a directory path is listed directly and anything else leads to
        // showRoots; selection then returns to the first row.
        if (this.permissionHelper.isGranted(PermissionType.STORAGE)) {
            String str2 = this.startPath;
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
        ((Button) findViewById(R.id.btnSelect)).setOnClickListener(new ShowFolderClickListener(this, 0));
        ((Button) findViewById(R.id.btnCancel)).setOnClickListener(new ShowFolderClickListener(this, 1));
        this.adContainer = (FrameLayout) findViewById(R.id.ad_view_container);
        if (this.adContainer != null) {
            AdHelper.setupAdContainer(this.adContainer);
        }
        // Posted to the UI thread queue, so the runnable runs after onCreate has finished.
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
        // Just this one item id finishes the activity; the base class handles every other item.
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
     * For a non-directory argument only the title may change; items, currentDirectory and the
     * adapter keep their previous state.
     */
    public final void listDirectory(File file) {
        ArrayList arrayList;
        FileItem folderItem;
        String str;
        if (this.displayMode == 2 && getSupportActionBar() != null) {
            // Title is the absolute path followed by " :: " and app_name, for example
            // "/storage/emulated/0 :: " and the app name.
            getSupportActionBar().setTitle(file.getAbsolutePath() + " :: " + getString(R.string.app_name));
        }
        if (file.isDirectory()) {
            this.currentDirectory = file;
            // Global value rewritten on each successful listing, so readers elsewhere see the last
            // folder listed here.
            AppConstants.musicDirectory = file.getAbsolutePath();
            // Null for an unreadable folder, which leaves just the up row (if any) and the
            // current-dir row.
            File[] listFiles = file.listFiles();
            this.items.clear();
            ArrayList arrayList2 = new ArrayList();
            ArrayList arrayList3 = new ArrayList();
            if (listFiles != null) {
                for (File file2 : listFiles) {
                    // Mode 0 takes the path as built by File, mode 1 the part after the current
                    // directory, and other modes an empty string.
                    int mode = RowState.ordinal(this.displayMode);
                    if (mode == 0) {
                        str = file2.getPath();
                    } else if (mode != 1) {
                        str = "";
                    } else {
                        // With current directory "/storage/emulated/0" and child
                        // "/storage/emulated/0/Ringtones", the label is "/Ringtones".
                        str = file2.getAbsolutePath().substring(this.currentDirectory.getAbsolutePath().length());
                    }
                    if (!file2.isDirectory()) {
                        String name = file2.getName();
                        // Each file name is tested with a case-sensitive endsWith against the
                        // configured extensions; the first match adds it once, and files with no
                        // match are left out.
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
            // Folders and audio files are sorted independently and added as two blocks, so folders
            // always precede files.
            Collections.sort(arrayList2);
            Collections.sort(arrayList3);
            // Final order is the up row when a parent exists, the current-dir row, directories,
            // then audio files. For "/" there is no parent, so the current-dir row is at position
            // 0, not 1.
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
            // The item listener is installed here and in showRoots with the same arguments.
            this.listView.setOnItemClickListener(new ItemClickListener(this, 6));
        }
    }

    /**
     * Builds the roots screen only when a secondary root exists; otherwise it lists the primary
     * storage directory.
     */
    public final void showRoots() {
        if (this.hasExternalStorage) {
            this.items.clear();
            this.currentDirectory = new File("/");
            if (this.displayMode == 2 && getSupportActionBar() != null) {
                getSupportActionBar().setTitle(getText(R.string.root_text) + " :: " + getString(R.string.app_name));
            }
            // The primary storage directory is the first candidate and the secondary root the
            // second.
            File[] fileArr = {new File(Environment.getExternalStorageDirectory().getAbsolutePath()), null};
            if (this.hasExternalStorage) {
                fileArr[1] = new File(this.externalStoragePath);
            }
            // Counts the roots actually kept, and in mode 1 picks the label: internal_storage_text
            // for the first kept root and external_storage_text after that.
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
                // Mode 0 shows the raw path as the label; mode 1 shows a storage label but keeps
                // the real path in the row. Other modes add nothing, yet the counter still
                // advances.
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
            // Sorting after insertion means the shown order comes from FileItem's comparison,
            // not from the internal-then-external insertion order.
            Collections.sort(this.items);
            FolderAdapter folderAdapter = new FolderAdapter(this);
            folderAdapter.items = this.items;
            this.listView.setAdapter(folderAdapter);
            this.listView.setOnItemClickListener(new ItemClickListener(this, 6));
            // Returns early so the fallback below is reached only when no secondary root exists.
            return;
        }
        listDirectory(new File(Environment.getExternalStorageDirectory().getAbsolutePath()));
    }
}
