/*
 * Stand-in for the device's media scanner service: a scanned file's MediaStore row (found by its
 * path) takes the title, artist, album and duration that ffprobe now reads from the file, and the
 * caller hears that the scan completed, with the row's URI. An audio file of shared storage that
 * has no row gets one through PublicFolderIndex, as on a phone; elsewhere the URI is null.
 */
package com.zalledex.ringtone.host;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.File;
import java.io.IOException;
import java.util.Map;

@Implements(MediaScannerConnection.class)
public class HostMediaScanner extends ShadowMediaScannerConnection {
    @Implementation
    protected static void scanFile(Context context, String[] paths, String[] mimeTypes, MediaScannerConnection.OnScanCompletedListener callback) {
        ShadowMediaScannerConnection.scanFile(context, paths, mimeTypes, null);
        if (paths == null) return;
        for (String path : paths) {
            Uri uri = rescan(context, path);
            if (callback != null) new Handler(Looper.getMainLooper()).post(() -> callback.onScanCompleted(path, uri));
        }
    }

    private static Uri find(Context context, String path) {
        Uri table = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        try (Cursor c = context.getContentResolver().query(table, new String[]{MediaStore.MediaColumns._ID},
                MediaStore.MediaColumns.DATA + " = ?", new String[]{path}, null)) {
            return c == null || !c.moveToFirst() ? null : ContentUris.withAppendedId(table, c.getLong(0));
        }
    }

    /** Under shared storage, outside the apps' own Android/ folders. */
    private static boolean shared(String path) {
        for (File root : PublicFolderIndex.roots()) {
            String r = root.getAbsolutePath() + "/";
            if (path.startsWith(r) && !path.startsWith(r + "Android/")) return true;
        }
        return false;
    }

    private static Uri rescan(Context context, String path) {
        Uri uri = find(context, path);
        if (uri == null && shared(path) && !(ShadowContentResolver.getProvider(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI) instanceof PublicFolderIndex)) {
            // A scan indexes a new file of shared storage as the media provider's own indexing does.
            PublicFolderIndex.register();
            uri = find(context, path);
        }
        if (uri == null) return null;
        Map<String, String> info;
        try {
            info = MediaInput.probe(new File(path));
        } catch (IOException e) {
            return uri;
        }
        ContentValues v = new ContentValues();
        if (info.containsKey("title")) v.put(MediaStore.MediaColumns.TITLE, info.get("title"));
        if (info.containsKey("artist")) v.put(MediaStore.Audio.AudioColumns.ARTIST, info.get("artist"));
        if (info.containsKey("album")) v.put(MediaStore.Audio.AudioColumns.ALBUM, info.get("album"));
        String d = info.get("duration");
        if (d != null) v.put(MediaStore.Audio.AudioColumns.DURATION, Long.parseLong(d));
        v.put(MediaStore.MediaColumns.SIZE, new File(path).length());
        context.getContentResolver().update(uri, v, null, null);
        return uri;
    }
}
