/*
 * Stand-in for the device's media provider as it sees the shared storage: on a phone a file that an
 * app writes into a public folder with the File API passes the provider's FUSE layer, which gives it
 * a MediaStore row. Sits in front of the host's media provider (authority "media"): before a query
 * of the audio table, each audio file under external storage (Android/ left out) that has no row,
 * looked up by _data, gets one with the title, artist, album and duration ffprobe reads and the
 * flag of its folder (Ringtones, Notifications, Alarms, ... else music); a file it indexed is read
 * again when its size changes, as the provider rescans a file on close. Deleting a row deletes its file.
 */
package com.zalledex.ringtone.host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public final class PublicFolderIndex extends ContentProvider {
    private ContentProvider media;
    private final Map<String, Long> indexed = new HashMap<>();

    /** Puts the stand-in in front of the host's media provider and returns it. */
    public static PublicFolderIndex register() {
        ProviderInfo info = new ProviderInfo();
        info.authority = MediaStore.AUTHORITY;
        info.grantUriPermissions = true;
        return Robolectric.buildContentProvider(PublicFolderIndex.class).create(info).get();
    }

    @Override
    public boolean onCreate() {
        media = ShadowContentResolver.getProvider(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
        if (media instanceof PublicFolderIndex) media = ((PublicFolderIndex) media).media;
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        index(uri);
        return media.query(uri, projection, selection, args, sortOrder);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder, CancellationSignal signal) {
        index(uri);
        return media.query(uri, projection, selection, args, sortOrder, signal);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, Bundle queryArgs, CancellationSignal signal) {
        index(uri);
        return media.query(uri, projection, queryArgs, signal);
    }

    @Override
    public String getType(Uri uri) {
        return media.getType(uri);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return media.insert(uri, values);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return media.update(uri, values, selection, args);
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        // as on a phone, a deleted row takes its file along (else the file would be indexed again)
        List<File> files = new ArrayList<>();
        try (Cursor c = media.query(uri, new String[]{MediaStore.MediaColumns.DATA}, selection, args, null)) {
            while (c != null && c.moveToNext()) files.add(new File(c.getString(0)));
        }
        int deleted = media.delete(uri, selection, args);
        for (File f : files) f.delete();
        return deleted;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return media.openFile(uri, mode);
    }

    /** Gives each audio file of the public folders that has no row (or changed since) its row. */
    private synchronized void index(Uri uri) {
        List<String> segments = uri.getPathSegments();
        if (segments.size() != 3 || !segments.get(1).equals("audio") || !segments.get(2).equals("media")) return;
        Uri table = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        Map<String, Long> rows = new HashMap<>();
        try (Cursor c = media.query(table, new String[]{MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA}, null, null, null)) {
            while (c != null && c.moveToNext()) rows.put(c.getString(1), c.getLong(0));
        }
        Map<File, File> files = new TreeMap<>();
        for (File root : roots()) {
            File[] top = root.listFiles();
            for (File f : top == null ? new File[0] : top) {
                if (!f.getName().equals("Android")) collect(root, f, files);
            }
        }
        for (File f : files.keySet()) {
            String path = f.getAbsolutePath();
            Long id = rows.get(path);
            if (id != null && !(indexed.containsKey(path) && indexed.get(path) != f.length())) continue;
            String name = f.getName();
            String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(name.lastIndexOf('.') + 1).toLowerCase());
            if (mime == null || !mime.startsWith("audio/") || f.length() == 0) continue;
            Map<String, String> info;
            try {
                info = MediaInput.probe(f);
            } catch (IOException e) {
                continue;
            }
            String folder = files.get(f).toPath().relativize(f.getParentFile().toPath()).toString();
            ContentValues v = new ContentValues();
            v.put(MediaStore.MediaColumns.TITLE, info.getOrDefault("title", name.substring(0, Math.max(0, name.lastIndexOf('.')))));
            v.put(MediaStore.Audio.AudioColumns.ARTIST, info.getOrDefault("artist", "<unknown>"));
            v.put(MediaStore.Audio.AudioColumns.ALBUM, info.getOrDefault("album", "<unknown>"));
            v.put(MediaStore.Audio.AudioColumns.DURATION, Integer.parseInt(info.getOrDefault("duration", "0")));
            v.put(MediaStore.MediaColumns.SIZE, f.length());
            v.put(MediaStore.MediaColumns.DATE_MODIFIED, f.lastModified() / 1000);
            if (id == null) {
                // the host's provider takes no relative path "/" (a file at the storage root): the update below gives it
                v.put(MediaStore.MediaColumns.RELATIVE_PATH, folder.isEmpty() ? Environment.DIRECTORY_MUSIC + "/" : folder + "/");
                v.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
                v.put(MediaStore.MediaColumns.MIME_TYPE, mime);
                MediaInput.flags(v, folder);
                Uri row = media.insert(table, v);
                if (row == null) continue;
                id = ContentUris.parseId(row);
                v.clear();
                // the host's provider names the row's file itself: the row takes the file's path
                v.put(MediaStore.MediaColumns.DATA, path);
                v.put(MediaStore.MediaColumns.RELATIVE_PATH, folder + "/");
            }
            media.update(ContentUris.withAppendedId(table, id), v, null, null);
            indexed.put(path, f.length());
        }
    }

    /** Shared storage: the storage root, the public folders under it (SharedStorage). */
    static File[] roots() {
        return new File[]{Environment.getExternalStorageDirectory()};
    }

    private static void collect(File root, File f, Map<File, File> out) {
        File[] children = f.listFiles();
        if (children == null) {
            if (f.isFile()) out.put(f, root);
            return;
        }
        for (File c : children) collect(root, c, out);
    }
}
