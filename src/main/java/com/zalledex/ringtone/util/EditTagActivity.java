/*
 * Lets the user edit the title, artist and album of one audio item given as the intent's data Uri,
 * writes them into the file with jaudiotagger, then either updates a row in the local MusicID3
 * table or asks the media scanner to rescan. onCreate fills the form from intent extras, and the
 * static saveTags reads the form back from the activity's public fields. For content Uris, and for
 * file paths on API 30+, saveTags works on a scratch copy in the app files dir and copies it back
 * afterwards. Two kinds of refused write-back resume in onActivityResult: a
 * RecoverableSecurityException stashes the edit in the pending fields for request 1003, and a
 * failed plain file copy opens a document-tree picker answered by request 2. The banner ad's
 * destroy, pause and resume follow the activity lifecycle.
 */
package com.zalledex.ringtone.util;

import android.app.Activity;
import android.app.RecoverableSecurityException;
import android.content.ContentValues;
import android.content.Intent;
import android.content.UriPermission;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.ads.AdView;
import com.google.android.material.appbar.AppBarLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.zalledex.ringtone.R;
import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.TagOptionSingleton;
import org.jaudiotagger.tag.wav.WavTag;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.flac.FlacTag;
import org.jaudiotagger.tag.id3.ID3v24Tag;
import org.jaudiotagger.tag.mp4.Mp4Tag;

import app.ads.BaseActivity;

import helper.FutureCallback;

import app.dispatch.AdHelper;
import app.dispatch.EffectProcessor;
import app.dispatch.DispatchRunnable;
import app.filebrowser.BannerLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import app.ringtone.FailureNotifier;
import app.ringtone.MediaScanCallback;
import app.ringtone.MusicDatabaseHelper;
import app.ringtone.TagWriteTask;
import app.ringtone.ButtonClickListener;
import app.ringtone.player.WorkDoneRunnable;

import tasks.ActionRunnable;

/**
 * State is kept in public fields rather than passed as arguments, so the static saveTags and the
 * helper objects built with this activity work on the same form views, source reference and
 * pending snapshot.
 */
public class EditTagActivity extends BaseActivity {
    public static final int ZERO = 0;

    public EditText titleEdit, artistEdit, albumEdit;
    public TextView typeView, sizeView, durationView, pathView;
    public Uri sourceUri;
    /**
     * sourcePath is always sourceUri.toString(); the non-content branches of saveTags and
     * openTreePermissionFor treat it as a filesystem path. tempPath is set by saveTags to the
     * scratch copy.
     */
    public String sourcePath, tempPath;
    public RelativeLayout rootLayout;
    /**
     * Row key used by updateDatabase; -1 when the "id" extra is absent, which makes the update
     * match no row.
     */
    public long songId;
    public MusicDatabaseHelper databaseHelper;
    public String originalTitle, originalArtist, originalAlbum;
    public int position;
    /**
     * Keeps the -1314520 default when the "artistID" extra is missing; saveTags compares against
     * that exact value to choose the database update over a media scan.
     */
    public long artistId;
    public Toolbar toolbar;
    public ProgressBar progressBar;
    public AdView adView;
    public FrameLayout adContainer;

    /**
     * Snapshot taken only when writing back to a content Uri throws RecoverableSecurityException;
     * onActivityResult reads it once for request 1003 and then clears it.
     */
    public Uri pendingUri;
    public String pendingTempPath, pendingTitle, pendingArtist, pendingAlbum;


    /**
     * Builds the form from the intent extras. It finishes at once if the intent carries no data
     * Uri, because every later step depends on sourceUri.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_edit_tag);

        adContainer = findViewById(R.id.ad_view_container);
        // The ad container, scroll view and toolbar are each null-checked, so a layout without
        // them still opens; progressBar and the form views are not checked and must exist in
        // content_edit_tag.
        if (adContainer != null) AdHelper.setupAdContainer(adContainer);

        View contentContainer = findViewById(R.id.scrollView);
        if (contentContainer != null) AdHelper.setupScrollView(contentContainer);

        toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle(R.string.music_dialog_title);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setHomeButtonEnabled(true);
            }
            AppBarLayout appBar = findViewById(R.id.appbar_layout);
            setupAppBar(toolbar, appBar);
        }

        // Called for its side effect of setting up analytics for this context; the returned
        // instance is not kept.
        FirebaseAnalytics.getInstance(this);
        progressBar = findViewById(R.id.progressBar);
        progressBar.setVisibility(View.GONE);

        Intent intent = getIntent();
        Uri uri = intent.getData();
        // Returning right after finish() stops the code below from running with a null sourceUri.
        if (uri == null) {
            Log.e("EditTagActivity", "Missing intent data");
            finish();
            return;
        }
        sourceUri = uri;
        sourcePath = uri.toString();

        songId = intent.getLongExtra("id", -1);
        String title = intent.getStringExtra("title");
        String artist = intent.getStringExtra("artist");
        String album = intent.getStringExtra("album");
        String type = intent.getStringExtra("type");
        String duration = intent.getStringExtra("duration");
        String size = intent.getStringExtra("size");
        // The incoming values are copied before the user can change the EditTexts.
        originalTitle = title;
        originalArtist = artist;
        originalAlbum = album;
        position = intent.getIntExtra("pos", -1);
        artistId = intent.getLongExtra("artistID", -1314520);

        titleEdit = findViewById(R.id.etTitle);
        titleEdit.setText(title);
        artistEdit = findViewById(R.id.etArtist);
        artistEdit.setText(artist);
        albumEdit = findViewById(R.id.etAlbum);
        albumEdit.setText(album);
        rootLayout = findViewById(R.id.root_relative_layout);
        typeView = findViewById(R.id.tvType);
        sizeView = findViewById(R.id.tvSize);
        durationView = findViewById(R.id.tvDuration);
        pathView = findViewById(R.id.tvPath);
        typeView.setText(type);
        sizeView.setText(size);
        durationView.setText(duration);
        // Shows a friendly name for content Uris instead of the raw Uri string, which is kept in
        // sourcePath as the fallback.
        pathView.setText(getReadableDisplayPath(sourceUri, sourcePath));
        databaseHelper = new MusicDatabaseHelper(this);

        // The OK and Cancel buttons share one listener class and are told apart by the code 0 or
        // 1.
        findViewById(R.id.btOK).setOnClickListener(new ButtonClickListener(this, 0));
        findViewById(R.id.btCancel).setOnClickListener(new ButtonClickListener(this, 1));

        if (adContainer != null) {
            // Posted to the container's queue so BannerLoader runs after the view is attached; the
            // AdView it returns is kept for the lifecycle overrides below.
            adContainer.post(() -> adView = BannerLoader.load(this, adContainer));
        }
    }

    // For content Uris, shows "relative_path + display name", else the display name, else the fallback.
    private String getReadableDisplayPath(Uri uri, String fallback) {
        // Non-content Uris skip both queries and return the fallback unchanged.
        String path = fallback;
        if (uri != null && "content".equalsIgnoreCase(uri.getScheme())) {
            String readablePath = null;
            Cursor cursor = null;
            try {
                // relative_path is joined directly to the name, so "Music/" and "song.mp3" give
                // "Music/song.mp3". A provider that rejects the relative_path column throws, and
                // that exception is logged and caught here.
                cursor = getContentResolver().query(uri, new String[]{"relative_path", "_display_name"}, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    int relativeIndex = cursor.getColumnIndex("relative_path");
                    int nameIndex = cursor.getColumnIndex("_display_name");
                    String relativePath = relativeIndex >= 0 ? cursor.getString(relativeIndex) : null;
                    String displayName = nameIndex >= 0 ? cursor.getString(nameIndex) : null;
                    if (!TextUtils.isEmpty(relativePath) && !TextUtils.isEmpty(displayName)) {
                        readablePath = relativePath + displayName;
                    }
                }
            } catch (Exception e) {
                Log.w("EditTagActivity", "Failed to query readable display path for uri=" + uri, e);
            } finally {
                if (cursor != null) cursor.close();
            }

            if (!TextUtils.isEmpty(readablePath)) {
                path = readablePath;
            } else {
                // Second attempt asks only for _display_name, so providers that cannot supply
                // relative_path still give a name instead of the full Uri text.
                String displayName = null;
                cursor = null;
                try {
                    cursor = getContentResolver().query(uri, new String[]{"_display_name"}, null, null, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        int nameIndex = cursor.getColumnIndex("_display_name");
                        if (nameIndex >= 0) {
                            displayName = cursor.getString(nameIndex);
                        }
                    }
                } catch (Exception e) {
                    Log.w("EditTagActivity", "Failed to query display name for uri=" + uri, e);
                } finally {
                    if (cursor != null) cursor.close();
                }
                if (!TextUtils.isEmpty(displayName)) {
                    path = displayName;
                }
            }
        }
        return path;
    }

    /**
     * Runs the whole save: copy to scratch if needed, read and edit the tag, commit, copy back,
     * then update the database or rescan. Every failure ends in reportFailure or a permission
     * request instead of propagating.
     */
    public static void saveTags(EditTagActivity editTagActivity) {
        try {
            String title = editTagActivity.titleEdit.getText().toString();
            String artist = editTagActivity.artistEdit.getText().toString();
            String album = editTagActivity.albumEdit.getText().toString();
            String type = editTagActivity.typeView.getText().toString();
            // The extension comes from the type text, since AudioFileIO.read picks its reader by
            // file extension; type "mp3" gives <filesDir>/temp.mp3. Each save reuses the same file
            // name for its type.
            String tmpPath = editTagActivity.getFilesDir().getAbsolutePath() + "/temp." + type;
            editTagActivity.tempPath = tmpPath;
            boolean isContent = editTagActivity.sourceUri != null && "content".equalsIgnoreCase(editTagActivity.sourceUri.getScheme());
            // When true, the source is never edited in place: tags are committed to the temp copy,
            // which is then copied back over the source.
            boolean processed = isContent || android.os.Build.VERSION.SDK_INT >= 30;
            String fileToRead;
            if (processed) {
                boolean isCopied;

                if (isContent) {
                    isCopied = editTagActivity.copyUriToFile(editTagActivity.sourceUri, new File(tmpPath));
                } else {
                    isCopied = EffectProcessor.copyFile(new File(editTagActivity.sourcePath), new File(tmpPath));
                }

                // Stops before AudioFileIO reads a missing or partial temp file.
                if (!isCopied) {
                    Log.e("EditTagActivity", "Failed to copy source to temp file: " + editTagActivity.sourcePath);
                    editTagActivity.reportFailure();
                    return;
                }
                fileToRead = tmpPath;
            } else {
                fileToRead = editTagActivity.sourcePath;
            }
            AudioFile audioFile = AudioFileIO.read(new File(fileToRead));
            Tag tag = audioFile.getTag();
            // A file without a tag gets a new one of the type's format, filled with addField; an
            // existing tag has its fields replaced with setField. An unlisted type falls back to
            // jaudiotagger's default tag for that file.
            if (tag == null) {
                switch (type) {
                    case "mp3": tag = new ID3v24Tag(); break;
                    case "flac": tag = new FlacTag(); break;
                    case "wav": tag = new WavTag(TagOptionSingleton.getInstance().getWavOptions()); break;
                    case "m4a": tag = new Mp4Tag(); break;
                    default: tag = audioFile.getTagOrCreateAndSetDefault(); break;
                }
                tag.addField(FieldKey.TITLE, title);
                tag.addField(FieldKey.ARTIST, artist);
                tag.addField(FieldKey.ALBUM, album);

                // Attaching the new tag to the AudioFile is what makes commit() write it.
                audioFile.setTag(tag);
            } else {
                tag.setField(FieldKey.TITLE, title);
                tag.setField(FieldKey.ARTIST, artist);
                tag.setField(FieldKey.ALBUM, album);
            }
            // Writes to fileToRead, which is the temp copy when processed is true and the source
            // file otherwise.
            audioFile.commit();
            if (processed) {
                boolean isCopied;
                if (isContent) {

                    File updated = new File(tmpPath);

                    // copyFileToUri rethrows RecoverableSecurityException, which lands in the
                    // first catch below instead of returning false.
                    isCopied = editTagActivity.copyFileToUri(editTagActivity.sourceUri, updated);
                } else {
                    isCopied = EffectProcessor.copyFile(new File(tmpPath), new File(editTagActivity.sourcePath));
                }

                // A failed plain file copy is treated as missing storage access and opens the
                // tree-permission flow; a failed content Uri write is only reported.
                if (!isCopied) {
                    if (!isContent) {
                        editTagActivity.openTreePermissionFor(editTagActivity.sourcePath);
                    } else {
                        Log.e("EditTagActivity", "Failed to write updated temp file back to Uri: " + editTagActivity.sourceUri);
                        editTagActivity.reportFailure();
                    }
                    return;
                }

                // No artist id was passed: the entry lives in the local database
                if (editTagActivity.artistId == -1314520L) {
                    editTagActivity.updateDatabase(title, artist, album);
                } else if (isContent) {
                    // Content Uris are not rescanned; completion is signalled through
                    // FailureNotifier with code 1, where reportFailure uses code 0.
                    editTagActivity.runOnUiThread(new FailureNotifier(editTagActivity, 1));
                } else {
                    // The rescan lets MediaStore pick up the new tags; MediaScanCallback receives
                    // the result.
                    MediaScannerConnection.scanFile(editTagActivity.getApplicationContext(), new String[]{editTagActivity.sourcePath}, null, new MediaScanCallback(editTagActivity));
                }
            } else if (editTagActivity.artistId == -1314520L) {
                editTagActivity.updateDatabase(title, artist, album);
            } else {
                MediaScannerConnection.scanFile(editTagActivity.getApplicationContext(), new String[]{editTagActivity.sourcePath}, null, new MediaScanCallback(editTagActivity));
            }

        } catch (RecoverableSecurityException rse) {
            // Only a content Uri can be recovered by asking the user for write access
            if (android.os.Build.VERSION.SDK_INT >= 29 && editTagActivity.sourceUri != null &&
                    "content".equalsIgnoreCase(editTagActivity.sourceUri.getScheme())) {
                // Only copyFileToUri lets this exception escape, because copyUriToFile catches
                // everything. So by this point the temp file normally already holds the committed
                // tags, and a retry only has to copy it back. The texts are re-read from the form.
                android.util.Log.w("EditTagActivity", "Write permission required for Uri: " + editTagActivity.sourceUri, rse);
                editTagActivity.pendingUri = editTagActivity.sourceUri;
                editTagActivity.pendingTempPath = editTagActivity.tempPath;
                editTagActivity.pendingTitle = editTagActivity.titleEdit.getText().toString();
                editTagActivity.pendingArtist = editTagActivity.artistEdit.getText().toString();
                editTagActivity.pendingAlbum = editTagActivity.albumEdit.getText().toString();
                editTagActivity.runOnUiThread(new ActionRunnable(1, editTagActivity, rse));
                return;
            }
            // On API below 29, or for a non-content source, no permission can be requested, so the
            // save counts as failed.
            android.util.Log.e("EditTagActivity", "RecoverableSecurityException but cannot handle", rse);
            editTagActivity.reportFailure();
        } catch (Exception ex) {
            Log.e("EditTagActivity", "Edit tag failed", ex);
            editTagActivity.reportFailure();
        }
    }

    /**
     * Derives a tree Uri and document id from a filesystem path. It reuses a persisted tree grant
     * when one matches, and otherwise opens the tree picker at that folder.
     */
    public final void openTreePermissionFor(String filePath) {
        String relativePath;
        String treeUriStr;
        String docId;

        if (filePath.contains("/storage/emulated/0")) {
            int last = filePath.lastIndexOf('/');
            relativePath = "";
            // Traced: "/storage/emulated/0/Music/a.mp3" has its last '/' at index 25, so
            // substring(20, 25) is "Music". That gives tree ".../tree/primary%3AMusic" and docId
            // "primary:Music".
            if (last != -1 && 20 < last) {
                relativePath = filePath.substring(20, last);
            }
            treeUriStr = "content://com.android.externalstorage.documents/tree/primary%3A" + relativePath;
            docId = "primary:" + relativePath;
        } else {
            int last = filePath.lastIndexOf('/');
            // Traced: "/storage/ABCD-1234/Music/a.mp3" gives "ABCD-1234/Music". Its first '/'
            // becomes "%3A", so docId is "ABCD-1234:Music".
            String rootPath = (last != -1 && 9 < last) ? filePath.substring(9, last) : "";
            relativePath = rootPath.replaceFirst("/", "%3A");
            treeUriStr = "content://com.android.externalstorage.documents/tree/" + relativePath;
            docId = relativePath.replaceFirst("%3A", ":");
        }

        try {
            // Decoding turns "%3A" back into ':' so the string matches the decoded persisted Uris
            // compared below.
            treeUriStr = URLDecoder.decode(treeUriStr, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }

        Uri matchedUri = null;
        boolean found = false;
        // Each persisted grant's Uri is decoded the same way before an exact comparison. The first
        // match wins, and one that fails to decode is skipped.
        for (UriPermission permission : getContentResolver().getPersistedUriPermissions()) {
            try {
                String uriStr = URLDecoder.decode(permission.getUri().toString(), "UTF-8");
                if (uriStr.equals(treeUriStr)) {
                    found = true;
                    matchedUri = permission.getUri();
                    break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The picker opens at the derived document, and its answer returns to onActivityResult
        // with request code 2.
        if (!found || matchedUri == null) {
            Intent intent = new Intent("android.intent.action.OPEN_DOCUMENT_TREE");
            intent.putExtra("android.provider.extra.INITIAL_URI",
                    DocumentsContract.buildDocumentUri("com.android.externalstorage.documents", docId));
            intent.addFlags(3 | 64);
            startActivityForResult(intent, 2);
        } else {
            scheduleCopyToTree(matchedUri);
        }
    }

    /**
     * Targets the source's file name inside the granted tree. With sourcePath ending "/a.mp3" and
     * tree id "primary:Music", the docId is "primary:Music/a.mp3", since fileName keeps its
     * leading slash. A path without '/' does nothing.
     */
    public final void scheduleCopyToTree(Uri treeUri) {
        int last = sourcePath.lastIndexOf("/");
        if (last >= 0) {
            String fileName = sourcePath.substring(last);
            String docId = DocumentsContract.getTreeDocumentId(treeUri) + fileName;
            Uri targetUri = DocumentsContract.buildDocumentUriUsingTree(treeUri, docId);
            params.ParamHolder data = new params.ParamHolder();
            data.context = this;
            data.uri = targetUri;

            FutureCallback.prepare(this);
            ScheduledExecutorService exec = Executors.newSingleThreadScheduledExecutor();
            // The copy runs on a new single-thread executor. shutdown() lets the submitted task
            // finish and then frees the thread.
            exec.execute(
                    new DispatchRunnable(this, data, 20, false)
            );
            exec.shutdown();
        }
    }

    /**
     * Posts to the UI thread, so it can be called from whatever thread saveTags or the copy
     * helpers run on.
     */
    public final void reportFailure() {
        runOnUiThread(new FailureNotifier(this, 0));
    }

    /**
     * try-with-resources closes the database after the update. Success means exactly one row
     * changed, so 0 rows (for example songId -1) reports false through WorkDoneRunnable.
     */
    public final void updateDatabase(String newTitle, String newArtist, String newAlbum) {
        try (SQLiteDatabase db = databaseHelper.getWritableDatabase()) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Audio.Media.TITLE, newTitle);
            values.put(MediaStore.Audio.Media.ARTIST, newArtist);
            values.put(MediaStore.Audio.Media.ALBUM, newAlbum);
            int rows = db.update("MusicID3", values, "_id=?", new String[]{String.valueOf(songId)});
            boolean success = rows == 1;

            runOnUiThread(new WorkDoneRunnable(this, success, 2));

        } catch (Exception e) {
            Log.e("EditTagActivity", "Failed to update database", e);
            reportFailure();
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reply to the write-access request raised from the RecoverableSecurityException catch. A
        // refusal reports failure and leaves the pending snapshot in place.
        if (requestCode == 1003) {
            if (resultCode != Activity.RESULT_OK) {
                reportFailure();
                return;
            }

            Uri u = pendingUri;
            String tmp = pendingTempPath;
            String t = pendingTitle;
            String ar = pendingArtist;
            String al = pendingAlbum;

            // Clear the pending state so it is used only once
            pendingUri = null; pendingTempPath = null; pendingTitle = null; pendingArtist = null; pendingAlbum = null;

            // Without a snapshot or temp path nothing is retried, and nothing is reported.
            if (u != null && !TextUtils.isEmpty(tmp)) {
                ScheduledExecutorService exec = Executors.newSingleThreadScheduledExecutor();
                // The retry runs off the UI thread, and the executor is handed to TagWriteTask
                // along with the snapshot.
                exec.execute(new TagWriteTask(this, tmp, u, t, ar, al, exec));
            }
            return;
        } else if (requestCode == 2 && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            Uri treeUri = data.getData();
            try {
                // Persisting the grant lets a later save find it in getPersistedUriPermissions and
                // skip the picker. If this throws, the error is only logged and the user sees
                // nothing.
                getContentResolver().takePersistableUriPermission(treeUri,
                        Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                new Handler().post(new DispatchRunnable(this, treeUri, 19, false));
            } catch (SecurityException e) {
                android.util.Log.e("EditTagActivity", "Failed to take persistable URI permission", e);
            }
        }
    }

    /**
     * Mode "wt" truncates the target, so a shorter tagged file leaves no trailing old bytes. The
     * copy streams in 8 KB chunks, and a null descriptor counts as failure.
     */
    public final boolean copyFileToUri(Uri targetUri, File sourceFile) {
        try (InputStream inputStream = new FileInputStream(sourceFile);
             ParcelFileDescriptor pfd = getContentResolver().openFileDescriptor(targetUri, "wt")) {

            if (pfd == null) return false;

            try (OutputStream outputStream = new FileOutputStream(pfd.getFileDescriptor())) {
                byte[] buffer = new byte[8192];
                int length;
                while ((length = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, length);
                }
                outputStream.flush();
            }
            return true;
        } catch (RecoverableSecurityException e) {
            // Passed on so the caller can ask the user for write access
            throw e;
        } catch (Exception e) {
            Log.e("EditTagActivity", "Failed to copy file to Uri: " + targetUri, e);
            return false;
        }
    }

    /**
     * Streams the provider's bytes into targetFile, overwriting it. Any exception or a null stream
     * returns false, and RecoverableSecurityException is not rethrown here.
     */
    public final boolean copyUriToFile(Uri sourceUri, File targetFile) {
        try (InputStream input = getContentResolver().openInputStream(sourceUri)) {
            if (input == null) return false;
            try (OutputStream out = new FileOutputStream(targetFile)) {
                byte[] buf = new byte[8192];
                int len;
                while ((len = input.read(buf)) != -1) out.write(buf, 0, len);
                out.flush();
            }
            return true;
        } catch (Exception e) {
            Log.e("EditTagActivity", "Failed to copy Uri to file: " + sourceUri, e);
            return false;
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes the editor without saving.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    /**
     * The AdView is destroyed before super.onDestroy; adView stays null if the banner never
     * loaded, hence the check.
     */
    @Override
    public final void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    /**
     * Pauses the ad with the activity. It is null-safe because the banner may not have loaded yet.
     */
    @Override
    public final void onPause() {
        super.onPause();
        if (adView != null) adView.pause();
    }

    /**
     * Resumes the ad with the activity. The same null check covers a banner that has not loaded.
     */
    @Override
    public final void onResume() {
        super.onResume();
        if (adView != null) adView.resume();
    }
}
