/*
 * Lets the user browse external storage from the storage root and build a set of folder paths
 * while seeing which audio files each folder holds. onCreate wires up the views, loads the audio
 * extensions and lists the start folder. listDirectory rebuilds the shared entries list on every
 * move: navigation rows first, then sorted subfolders, then sorted audio files. It then refreshes
 * the adapter and calls updateSelectionState. selectedPaths outlives navigation, so folders picked
 * elsewhere stay selected while other folders are browsed.
 */
package com.zalledex.ringtone.util;

import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.ads.AdView;
import com.google.android.material.checkbox.MaterialCheckBox;
import com.zalledex.ringtone.R;

import app.ads.BaseActivity;

import app.dispatch.AdHelper;
import app.dispatch.ScreenTaskRunnable;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import adapters.FolderAdapter;

import app.ringtone.ClickListener;
import app.ringtone.CheckedChangeListener;
import app.ringtone.FileItem;

import sorting.SortComparator;

public class FolderSelectionActivity extends BaseActivity {

    /**
     * Same value as the framework's cancel code, 0, which the home button returns.
     */
    public static final int RESULT_CANCELED = 0;

    public File currentDir;
    public ArrayList<FileItem> entries;
    /**
     * Trimmed, lower-cased extensions from the audio resource array, filled once in onCreate
     * before the first listing.
     */
    public final HashSet<String> audioExtensions = new HashSet<>();
    public FolderAdapter adapter;
    /**
     * Absolute paths of the chosen folders; only folder rows and the current-folder row ever add
     * to it.
     */
    public HashSet<String> selectedPaths;
    public final File defaultDir = Environment.getExternalStorageDirectory();
    public ListView fileList;
    public Button selectAllButton, selectNoneButton, selectCurrentButton, okButton, cancelButton;
    public MaterialCheckBox selectAllCheckBox;
    public TextView titleView;
    public FrameLayout adContainer;
    public AdView adView;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.folder_selection);

        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle(R.string.select_folders_title);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setHomeButtonEnabled(true);
            }
            toolbar.setNavigationOnClickListener(new ClickListener(this, 0));
            BaseActivity.setupAppBar(toolbar, findViewById(R.id.appbar_layout));
        }

        adContainer = findViewById(R.id.ad_view_container);
        if (adContainer != null) AdHelper.setupAdContainer(adContainer);

        selectedPaths = new HashSet<>();
        entries = new ArrayList<>();

        // Null entries are skipped; trimming and lower-casing here let isAudioFile match names
        // regardless of case.
        String[] audioExts = getResources().getStringArray(R.array.fileEndingAudio);
        for (String ext : audioExts) {
            if (ext != null) audioExtensions.add(ext.trim().toLowerCase(Locale.US));
        }

        fileList = findViewById(R.id.listView);
        AdHelper.setupList(fileList);
        selectAllButton = findViewById(R.id.btnSelectAll);
        selectNoneButton = findViewById(R.id.btnSelectNone);
        selectCurrentButton = findViewById(R.id.btnSelectCurrent);
        okButton = findViewById(R.id.btnOk);
        cancelButton = findViewById(R.id.btnCancel);
        selectAllCheckBox = findViewById(R.id.cbSelectAll);
        titleView = findViewById(R.id.tvTitle);

        adapter = new FolderAdapter(this);
        fileList.setAdapter(adapter);

        selectAllButton.setOnClickListener(new ClickListener(this, 1));
        selectNoneButton.setOnClickListener(new ClickListener(this, 2));
        selectCurrentButton.setOnClickListener(new ClickListener(this, 3));
        okButton.setOnClickListener(new ClickListener(this, 4));
        cancelButton.setOnClickListener(new ClickListener(this, 5));
        selectAllCheckBox.setOnCheckedChangeListener(new CheckedChangeListener(this, 0));

        File startDir = defaultDir != null ? defaultDir : Environment.getExternalStorageDirectory();
        currentDir = startDir;
        listDirectory(currentDir);
        if (adContainer != null) adContainer.post(new ScreenTaskRunnable(this, 16));
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's home arrow ends the screen with the cancel result.
        if (item.getItemId() == android.R.id.home) {
            setResult(RESULT_CANCELED);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    // Entry types: 1 current dir, 2 up one level, 3 default folder, 4 folder, 5 audio file
    public final void listDirectory(File directory) {
        // A null or non-directory argument is ignored, leaving the current folder and list
        // unchanged.
        if (directory == null || !directory.isDirectory()) return;
        currentDir = directory;
        titleView.setText(directory.getAbsolutePath());

        // listFiles can return null for an unreadable folder; the navigation rows are still added
        // and the null is handled further down.
        File[] files = directory.listFiles();
        entries.clear();

        String curPath = currentDir != null ? currentDir.getAbsolutePath() : "";
        entries.add(new FileItem(getString(R.string.current_dir), curPath, curPath, 1));

        // At the filesystem root getParent is null, so no up-one-level row appears there.
        if (currentDir != null && currentDir.getParent() != null) {
            entries.add(new FileItem(getString(R.string.up_one_level), currentDir.getParent(), currentDir.getParent(), 2));
        }

        if (defaultDir != null && currentDir != null) {
            // File.equals compares paths, so the go-to-default row shows only away from the
            // default folder.
            if (!currentDir.equals(defaultDir)) {
                String def = defaultDir.getAbsolutePath();
                entries.add(new FileItem(getString(R.string.folder_go_to_default), def, def, 3));
            }
        }

        List<FileItem> dirItems = new ArrayList<>();
        List<FileItem> fileItems = new ArrayList<>();

        if (files != null) {
            for (File f : files) {
                if (f == null) continue;
                // Hidden files and folders are left out of the listing.
                if (f.isHidden()) continue;
                if (f.isDirectory()) {
                    dirItems.add(new FileItem(f.getName(), f.getAbsolutePath(), f.getAbsolutePath(), 4));
                } else {
                    String name = f.getName();
                    // Files pass only if their lower-cased name ends with one of the stored
                    // extensions; other non-folders are dropped.
                    if (!TextUtils.isEmpty(name) && isAudioFile(name.toLowerCase(Locale.US))) {
                        // Negative lengths are clamped to 0 before the size is formatted for
                        // display.
                        String sizeStr = Formatter.formatFileSize(this, Math.max(0L, f.length()));
                        String ext = "";
                        String fileName = f.getName();
                        if (!TextUtils.isEmpty(fileName)) {
                            int dot = fileName.lastIndexOf('.');
                            // The extension keeps its dot and is upper-cased, so tone.ogg gives
                            // .OGG. A name ending in a dot or having no dot gives no extension.
                            if (dot >= 0 && dot < fileName.length() - 1) ext = fileName.substring(dot).toUpperCase(Locale.US);
                        }
                        String combined = sizeStr;
                        // The detail reads like "1.2 MB • .OGG", or the size alone when there is
                        // no extension.
                        if (!TextUtils.isEmpty(ext)) combined = sizeStr + " \u2022 " + ext;
                        // Audio rows carry the size text as their third value, where folder rows
                        // repeat their path.
                        fileItems.add(new FileItem(f.getName(), f.getAbsolutePath(), combined, 5));
                    }
                }
            }
        }

        // The two groups are sorted separately with one comparator, so folders always come before
        // files.
        Comparator<FileItem> cmp = new SortComparator(8);
        Collections.sort(dirItems, cmp);
        Collections.sort(fileItems, cmp);

        entries.addAll(dirItems);
        entries.addAll(fileItems);

        adapter.notifyDataSetChanged();
        // Refreshes the OK count and the select-all box for the new list.
        updateSelectionState();
    }

    /**
     * Expects a lower-cased name and scans every extension in turn.
     */
    private boolean isAudioFile(String lowerName) {
        for (String ext : audioExtensions) {
            if (lowerName.endsWith(ext)) return true;
        }
        return false;
    }

    /**
     * Changes only the current-folder row and the subfolder rows listed now. Clearing therefore
     * leaves selections made in other folders untouched.
     */
    public final void setAllSelected(boolean checked) {
        for (FileItem item : entries) {
            if (item.type == 4 || item.type == 1) {
                String p = item.path;
                if (checked) selectedPaths.add(p);
                else selectedPaths.remove(p);
            }
        }
        adapter.notifyDataSetChanged();
        updateSelectionState();
    }

    /**
     * The OK label counts every selected path, including ones from other folders. The box is
     * ticked only when every selectable row here is selected: with a current folder and three
     * subfolders, 4 of 4 ticks it and 3 of 4 does not.
     */
    public final void updateSelectionState() {
        int selected = selectedPaths.size();
        okButton.setText(getString(R.string.select_ok_button) + " (" + selected + ")");

        int totalSelectable = 0, selectedCount = 0;
        for (FileItem item : entries) {
            if (item.type == 4 || item.type == 1) {
                totalSelectable++;
                if (selectedPaths.contains(item.path)) selectedCount++;
            }
        }
        // The listener is detached first so that setChecked below does not fire a selection change
        // back into this code.
        selectAllCheckBox.setOnCheckedChangeListener(null);
        selectAllCheckBox.setEnabled(totalSelectable > 0);
        selectAllCheckBox.setChecked(totalSelectable > 0 && selectedCount == totalSelectable);
        selectAllCheckBox.setOnCheckedChangeListener(new CheckedChangeListener(this, 1));
    }
}
