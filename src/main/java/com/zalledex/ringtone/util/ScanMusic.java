/*
 * Lets the user pick folders, scan them for audio files on a background thread and store tag data
 * in a local SQLite table, while showing scan status and a banner ad. readTrackTags turns one file
 * into a ContentValues row in tracks, and saveTracks later writes every collected row into
 * MusicID3 in one transaction. scanState, scanStopped, tracks and selectedFolders are shared
 * between the UI callbacks and the runnable started by startScan. Folder choices come back through
 * onActivityResult, survive recreation through onSaveInstanceState, and are shown by
 * updateFolderLabels. Lifecycle callbacks set scanStopped and forward pause, resume and destroy to
 * the ad view.
 */
package com.zalledex.ringtone.util;

import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.zalledex.ringtone.R;
import com.zalledex.ringtone.widget.RadarScanView;

import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;

import common.AdListenerAdapter;
import app.ads.BaseActivity;
import common.ScanMessageHandler;

import app.dispatch.AdHelper;

import app.ringtone.AppConstants;
import app.ringtone.MusicDatabaseHelper;
import ringtone.PromptClickListener;
import ringtone.ScanClickListener;
import ringtone.ScanFoldersTask;
import app.ringtone.ScanMusicTask;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.regex.Pattern;

public class ScanMusic extends BaseActivity {

    /**
     * Raw list of ContentValues, one per file whose tag could be read; readTrackTags appends to it
     * and saveTracks reads it.
     */
    public ArrayList tracks;
    public MusicDatabaseHelper databaseHelper;
    public Button scanButton;
    public Button selectFoldersButton;
    public AdView adView;

    public FrameLayout adContainer;
    public TextView countText;
    public TextView selectedFoldersText;
    public TextView folderReminderTitle;
    public TextView folderReminderBody;
    public View folderReminderContainer;
    public RadarScanView radarView;

    public int scanProgress = 0;

    public Toolbar toolbar;
    /**
     * Set true by onPause and onDestroy, and false by onResume, startScan and resetScanUi.
     */
    public volatile boolean scanStopped = false;
    // 0: ready, 1: scanning
    public int scanState = 0;

    /**
     * Folder paths as strings; an empty list together with scanAllFolders means nothing was
     * chosen, which promptOrStartScan treats as a reason to ask first.
     */
    public ArrayList selectedFolders;
    /**
     * Recomputed in onActivityResult as "selectedFolders is empty", and restored from saved state
     * with true as the default.
     */
    public boolean scanAllFolders = true;

    /**
     * Compiled without CASE_INSENSITIVE, so "a.mp3" matches but "a.MP3" does not; the leading ".*"
     * lets a whole path match when matches() is used.
     */
    public static final java.util.regex.Pattern MP3_PATTERN =
            java.util.regex.Pattern.compile(".*\\.(mp3|wav|aac|m4a|3gp|3gpp|amr|flac|ogg)$");

    /**
     * Narrower than MP3_PATTERN: aac, 3gp, 3gpp and amr are left out.
     */
    public static final java.util.regex.Pattern RINGTONE_PATTERN =
            java.util.regex.Pattern.compile(".*\\.(mp3|wav|m4a|flac|ogg)$");

    /**
     * Receives the Message objects built by sendPathMessage.
     */
    public final ScanMessageHandler messageHandler = new ScanMessageHandler(this, 2);
    /**
     * Run on a new Thread each time startScan is called.
     */
    public final Runnable scanRunnable = new ScanFoldersTask(this);

    /**
     * Request code 1001 must match the check in onActivityResult, or the returned folder list is
     * ignored.
     */
    public final void openFolderSelection() {
        Intent intent = new Intent(this, FolderSelectionActivity.class);
        startActivityForResult(intent, 1001);
    }

    /**
     * Shows at most two folder names plus a "more" count. For example, three folders "/a/Music",
     * "/a/Tones" and "/a/Alarms" give count 3 and maxToShow 2, so the list reads "Music, Tones"
     * followed by the "more" text with 1. Falls back to the all-folders hint when scanAllFolders
     * is true or the list is empty. The reminder views are null-checked because onCreate does not
     * require them in the layout.
     */
    public final void updateFolderLabels() {
        if (scanAllFolders || selectedFolders.isEmpty()) {
            String hint = getString(R.string.scan_all_folders_hint) + "\n" + getString(R.string.scan_folder_selection_hint);
            selectedFoldersText.setText(hint);
            if (folderReminderBody != null) {
                folderReminderBody.setText(R.string.scan_folder_card_message_all);
            }
        } else {
            int count = selectedFolders.size();
            int maxToShow = Math.min(count, 2);
            ArrayList displayNames = new ArrayList();
            for (int i = 0; i < maxToShow; i++) {
                // java.io.File("/").getName() is empty, so a root path is shown in full instead of
                // as a blank name.
                java.io.File file = new java.io.File((String)selectedFolders.get(i));
                String name = file.getName();
                if (!TextUtils.isEmpty(name)) {
                    displayNames.add(name);
                } else {
                    displayNames.add((String)selectedFolders.get(i));
                }
            }

            String folderList = TextUtils.join(", ", displayNames);
            if (count > maxToShow) {
                folderList += " " + getString(R.string.scan_selected_folders_more, count - maxToShow);
            }
            String summary = getString(R.string.scan_selected_folders_prefix, count, folderList);
            selectedFoldersText.setText(summary);
            if (folderReminderBody != null) {
                folderReminderBody.setText(R.string.scan_folder_card_message_selected);
            }
        }
        if (folderReminderTitle != null) {
            folderReminderTitle.setText(R.string.scan_folder_card_title);
        }
    }

    /**
     * Adds nothing to tracks when the file has no tag, or when reading it throws; the exception is
     * only logged. Title and album fall back to parts of the path, so both are never null when
     * saved. Artist is stored as returned by the tag, and saveTracks binds NULL when it is absent.
     */
    public final void readTrackTags(File file) {
        String album;
        int lastSlash;

        try {
            Uri fileUri = Uri.fromFile(file);
            String absolutePath = file.getAbsolutePath();
            Tag tag = AudioFileIO.read(file).getTag();

            if (tag == null) return;
            ContentValues values = new ContentValues();

            String title = tag.getFirst(FieldKey.TITLE);
            // Title fallback example: "/sdcard/Music/song.final.mp3" gives "song.final.mp3", and
            // the last dot then cuts it to "song.final". dotIndex > 0 keeps a name such as
            // ".hidden" whole.
            if (title == null || title.trim().isEmpty()) {
                int lastSlash2 = absolutePath.lastIndexOf('/');
                title = (lastSlash2 >= 0 && lastSlash2 + 1 < absolutePath.length())
                        ? absolutePath.substring(lastSlash2 + 1)
                        : absolutePath;
                int dotIndex = title.lastIndexOf('.');
                if (dotIndex > 0) {
                    title = title.substring(0, dotIndex);
                }
            }
            values.put("title", title);
            values.put("title_key", android.provider.MediaStore.Audio.keyFor(title));
            values.put("_data", absolutePath);

            album = tag.getFirst(FieldKey.ALBUM);
            // Album fallback is the parent folder name. For "/sdcard/Music/a.mp3", lastSlash is 13
            // and the slash before it is at 7, so substring(8, 13) gives "Music". A file directly
            // under "/" has lastSlash 0 and gets "".
            if (album == null || album.trim().isEmpty()) {
                lastSlash = absolutePath.lastIndexOf('/');
                if (lastSlash > 0 && lastSlash < absolutePath.length()) {
                    int secondLastSlash = absolutePath.lastIndexOf('/', lastSlash - 1);
                    album = secondLastSlash >= 0
                            ? absolutePath.substring(secondLastSlash + 1, lastSlash)
                            : "";
                } else {
                    album = "";
                }
            }
            values.put("album", album);
            values.put("album_key", android.provider.MediaStore.Audio.keyFor(album));

            values.put("artist", tag.getFirst(FieldKey.ARTIST));
            // Every row gets this same fixed artist_id.
            values.put("artist_id", -1314520L);
            values.put("artist_key", android.provider.MediaStore.Audio.keyFor(tag.getFirst(FieldKey.ARTIST)));

            // duration and _size are stored as 0 and track as empty; none of them is read from the
            // file.
            values.put("duration", 0);
            values.put("track", "");
            values.put("is_ringtone", 0);
            values.put("is_alarm", 0);
            values.put("is_notification", 0);
            values.put("is_music", 1);
            values.put("_size", 0);

            values.put("uri", fileUri.toString());
            tracks.add(values);
        } catch (Exception e) {
            Log.e("ScanMusic", e.toString());
            return;
        }
    }

    /**
     * Uses a fresh Message per call, with the path in its data Bundle under "path".
     * Handler.sendMessage queues it, so this can be called from the scan thread.
     */
    public final void sendPathMessage(String str) {
        Message obtain = new Message();
        Bundle bundle = new Bundle();
        bundle.putString("path", str);
        obtain.setData(bundle);
        messageHandler.sendMessage(obtain);
    }

    /**
     * Inserts all rows of tracks in a single transaction. If any insert throws,
     * setTransactionSuccessful is skipped and endTransaction rolls back every row of the batch,
     * not just the failing one. The database is closed in finally whether or not the batch
     * succeeded.
     */
    public static void saveTracks(ScanMusic scanMusic) {
        // Returns before opening the database when there is nothing to write.
        if (scanMusic.tracks.isEmpty()) {
            return;
        }
        SQLiteDatabase database = null;
        SQLiteStatement compileStatement = null;
        try {
            database = scanMusic.databaseHelper.getWritableDatabase();
            database.beginTransaction();
            // The placeholder order 1 to 16 must match the bind calls below column for column.
            compileStatement = database.compileStatement("INSERT INTO MusicID3 (title, title_key, _data, album, album_key, artist, artist_id, artist_key, duration, track, is_ringtone, is_alarm, is_notification, is_music, _size, uri) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
            Iterator it = scanMusic.tracks.iterator();
            while (it.hasNext()) {
                ContentValues contentValues = (ContentValues) it.next();
                // Clears the previous row's values, so a column left unbound cannot carry over
                // into the next insert.
                compileStatement.clearBindings();
                compileStatement.bindString(1, contentValues.getAsString("title"));
                compileStatement.bindString(2, contentValues.getAsString("title_key"));
                compileStatement.bindString(3, contentValues.getAsString("_data"));
                compileStatement.bindString(4, contentValues.getAsString("album"));
                compileStatement.bindString(5, contentValues.getAsString("album_key"));
                String asString = contentValues.getAsString("artist");
                // SQLiteStatement.bindString rejects null, so a missing artist or artist_key is
                // bound with bindNull instead.
                if (asString != null) {
                    compileStatement.bindString(6, asString);
                } else {
                    compileStatement.bindNull(6);
                }
                compileStatement.bindLong(7, contentValues.getAsInteger("artist_id").intValue());
                String asString2 = contentValues.getAsString("artist_key");
                if (asString2 != null) {
                    compileStatement.bindString(8, asString2);
                } else {
                    compileStatement.bindNull(8);
                }
                compileStatement.bindLong(9, contentValues.getAsInteger("duration").intValue());
                compileStatement.bindString(10, contentValues.getAsString("track"));
                compileStatement.bindLong(11, contentValues.getAsInteger("is_ringtone").intValue());
                compileStatement.bindLong(12, contentValues.getAsInteger("is_alarm").intValue());
                compileStatement.bindLong(13, contentValues.getAsInteger("is_notification").intValue());
                compileStatement.bindLong(14, contentValues.getAsInteger("is_music").intValue());
                compileStatement.bindLong(15, contentValues.getAsInteger("_size").intValue());
                compileStatement.bindString(16, contentValues.getAsString("uri"));
                compileStatement.executeInsert();
            }
            // Reached only when every insert in the loop has succeeded.
            database.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e("ScanMusic", "Error inserting to database", e);
        } finally {
            if (compileStatement != null) {
                compileStatement.close();
            }
            if (database != null) {
                try {
                    database.endTransaction();
                    database.close();
                } catch (Exception e) {
                    Log.e("ScanMusic", "Error closing database", e);
                }
            }
        }
    }

    /**
     * Sets scanState and clears scanStopped before the thread starts, so the runnable sees the
     * scanning state from its first step. The sweep animator is started only when the radar is not
     * already scanning. Every call starts another thread running scanRunnable.
     */
    public final void startScan() {
        scanState = 1; // Scanning
        scanStopped = false;
        scanButton.setText(R.string.scan_cancel);
        scanButton.setEnabled(true);
        if (radarView != null) {
            radarView.setVisibility(View.VISIBLE);
            if (!radarView.scanning) {
                radarView.scanning = true;
                radarView.state = 2;
                radarView.statusText = radarView.getContext().getString(R.string.scan_radar_scanning);
                radarView.sweepAnimator.start();
            }
            radarView.invalidate();
        }
        new Thread(scanRunnable).start();
    }

    /**
     * Returns early when AppConstants.isRobolectric is set. The ad width in dp is the container
     * width in pixels divided by display density, capped at 728. For example, 1080 px at density
     * 2.75 gives 393 dp, and 2560 px at density 2 gives 1280, which is capped to 728.
     */
    public final void loadBannerAd() {
        if (AppConstants.isRobolectric) {
            Log.d("ScanMusic", "Skipping banner ad in ad-free/test mode");
            return;
        }

        Log.d("ScanMusic", "Loading banner ad");
        this.adView = new AdView(this);
        adView.setAdUnitId(this.getString(R.string.ad_banner_unit_id));
        adContainer.removeAllViews();
        adContainer.addView(adView);

        int screenWidth = adContainer.getWidth();
        // Before layout the container width is 0, so the full screen width is used instead.
        if (screenWidth <= 0) {
            Log.w("ScanMusic", "Container width is 0, using conservative fallback");
            screenWidth = getResources().getDisplayMetrics().widthPixels;
        }

        float density = getResources().getDisplayMetrics().density;
        int adWidth = Math.round(screenWidth / density);
        adWidth = Math.min(adWidth, 728);
        Log.d("ScanMusic", "AdSize: containerWidth=" + screenWidth + "px, adWidth=" + adWidth + "dp");

        final AdSize adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
        adView.setAdSize(adSize);
        final AdRequest adRequest = new AdRequest.Builder().build();
        this.adView.setAdListener(new AdListenerAdapter(1));
        this.adView.loadAd(adRequest);
    }

    @Override
    public final void onActivityResult(
            int requestCode,
            int resultCode,
            android.content.Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 1001 with RESULT_OK and non-null data is handled; a cancelled picker leaves
        // the folder state unchanged.
        if (requestCode == 1001 && resultCode == android.app.Activity.RESULT_OK && data != null) {
            if (data.hasExtra("selectedFolders")) {
                ArrayList<String> selected =
                        data.getStringArrayListExtra("selectedFolders");
                selectedFolders.clear();
                if (selected != null) {
                    selectedFolders.addAll(selected);
                }
                // Returning an empty list switches back to scanning all folders.
                scanAllFolders = selectedFolders.isEmpty();
                updateFolderLabels();
            }
        }
    }

    /**
     * tracks and selectedFolders are created before saved state is restored into them. Views are
     * looked up before the listeners are attached. resetScanUi and updateFolderLabels run last,
     * because they read scanButton, countText and the restored folder state.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scan_music);

        com.google.firebase.analytics.FirebaseAnalytics.getInstance(this);

        toolbar =
                (androidx.appcompat.widget.Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle(R.string.scan_text);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setHomeButtonEnabled(true);
            }
            com.google.android.material.appbar.AppBarLayout appBarLayout =
                    (com.google.android.material.appbar.AppBarLayout)
                            findViewById(R.id.appbar_layout);
            BaseActivity.setupAppBar(toolbar, appBarLayout);
        }
        tracks = new ArrayList();
        selectedFolders = new ArrayList();
        // A missing folder key is treated as an empty list, which matches onSaveInstanceState
        // writing it only when non-empty.
        if (savedInstanceState != null) {
            scanAllFolders = savedInstanceState.getBoolean("state_scan_all", true);
            ArrayList<String> restored =
                    savedInstanceState.getStringArrayList("state_selected_folders");
            if (restored != null) {
                selectedFolders.addAll(restored);
            }
        }
        scanButton = (Button) findViewById(R.id.btScan);
        selectFoldersButton =
                (Button) findViewById(R.id.btnSelectFolders);
        countText = (TextView) findViewById(R.id.tvCount);
        selectedFoldersText =
                (TextView) findViewById(R.id.tvSelectedFolders);
        folderReminderTitle =
                (TextView) findViewById(R.id.tvFolderReminderTitle);
        folderReminderBody =
                (TextView) findViewById(R.id.tvFolderReminderBody);
        folderReminderContainer =
                findViewById(R.id.folderReminderContainer);
        radarView = (RadarScanView) findViewById(R.id.radarView);

        new Handler();
        databaseHelper = new MusicDatabaseHelper(this);

        selectFoldersButton.setOnClickListener(new ScanClickListener(this, 0));

        if (folderReminderContainer != null) {
            folderReminderContainer.setOnClickListener(new ScanClickListener(this, 1));
        }

        if (selectedFoldersText != null) {
            selectedFoldersText.setOnClickListener(new ScanClickListener(this, 2));
        }

        scanButton.setOnClickListener(new ScanClickListener(this, 3));

        adContainer = (FrameLayout) findViewById(R.id.ad_view_container);
        if (adContainer != null) {
            AdHelper.setupAdContainer(adContainer);
        }
        View scanPane = findViewById(R.id.llScan);
        if (scanPane != null) {
            AdHelper.setupContent(scanPane);
        }
        View adPane = findViewById(R.id.llAD);
        if (adPane != null) {
            AdHelper.setupContent(adPane);
        }

        // Posted so the task runs after the container has been attached and laid out.
        adContainer.post(new ScanMusicTask(this, 0));

        resetScanUi(true);
        updateFolderLabels();
    }

    /**
     * Destroys the ad view first, then sets scanStopped.
     */
    @Override
    public final void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        scanStopped = true;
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

    /**
     * Leaving the screen sets scanStopped; onResume clears it again.
     */
    @Override
    public final void onPause() {
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
        scanStopped = true;
    }

    @Override
    public final void onResume() {
        super.onResume();
        scanStopped = false;
        if (adView != null) {
            adView.resume();
        }
    }

    /**
     * The folder list is written only when non-empty; onCreate reads its absence as an empty list.
     */
    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("state_scan_all", scanAllFolders);
        if (selectedFolders != null && !selectedFolders.isEmpty()) {
            outState.putStringArrayList(
                    "state_selected_folders",
                    new ArrayList<String>(selectedFolders));
        }
    }

    /**
     * Returns the screen to the ready state (scanState 0). The animator is cancelled only if the
     * radar was scanning, then the radar status is set to ready. Passing false keeps the last
     * count text visible.
     */
    public final void resetScanUi(boolean clearCountText) {
        scanState = 0;
        scanStopped = false;
        scanButton.setEnabled(true);
        scanButton.setText(R.string.scan_text);
        if (clearCountText) {
            countText.setText("");
        }
        if (radarView != null) {
            radarView.setVisibility(View.VISIBLE);
            if (radarView.scanning) {
                radarView.scanning = false;
                radarView.sweepAnimator.cancel();
                radarView.invalidate();
            }
            radarView.state = 1;
            radarView.statusText = radarView.getContext().getString(R.string.scan_radar_ready);
            radarView.invalidate();
        }
    }

    /**
     * Shows a dialog only when no folders are selected and all folders would be scanned; otherwise
     * it starts the scan at once.
     */
    public static void promptOrStartScan(final ScanMusic activity) {
        if (activity.scanAllFolders && activity.selectedFolders.isEmpty()) {
            activity.createDialogBuilder().setTitle(R.string.scan_folder_prompt_title)
                    .setMessage(R.string.scan_folder_prompt_message)
                    .setNegativeButton(R.string.scan_folder_prompt_scan_all,
                            new PromptClickListener(activity, 0))
                    .setPositiveButton(R.string.scan_folder_prompt_select,
                            new PromptClickListener(activity, 1))
                    .show();
        } else {
            activity.startScan();
        }
    }
}
