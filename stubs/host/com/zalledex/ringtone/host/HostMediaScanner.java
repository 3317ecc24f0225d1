/*
 * Stand-in for the device's media scanner service: a scanned file's MediaStore row (found by its
 * path) takes the title, artist, album and duration that ffprobe now reads from the file, and the
 * caller hears that the scan completed, with the row's URI. An audio file of a public folder that
 * has no row gets one, as on a phone (its folder sets the kind flags); elsewhere the URI is null.
 */
package com.zalledex.ringtone.host;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.File;
import java.io.IOException;
import java.util.Locale;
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

    /** A new row for an audio file under shared storage, outside Android/ (apps' own folders are not scanned). */
    private static Uri insert(Context context, String path) {
        File file = new File(path);
        String name = file.getName();
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        String mime = ext.equals("mp3") ? "audio/mpeg" : ext.equals("wav") ? "audio/x-wav" : ext.matches("m4a|aac|mp4") ? "audio/mp4"
                : ext.equals("3gp") ? "audio/3gpp" : ext.matches("ogg|flac|amr|opus") ? "audio/" + ext : null;
        String relative = null;
        // The host keeps the public folders (getExternalStoragePublicDirectory) apart from the storage root; both are shared storage.
        for (File base : new File[]{Environment.getExternalStorageDirectory(), Environment.getExternalStoragePublicDirectory("")}) {
            String root = base.getAbsolutePath() + "/";
            if (path.startsWith(root) && !path.startsWith(root + "Android/")) relative = file.getParent().substring(root.length()) + "/";
        }
        if (mime == null || relative == null || !file.isFile()) return null;
        String dirs = "/" + relative.toLowerCase(Locale.ROOT);
        boolean ringtone = dirs.contains("/ringtones/"), notification = dirs.contains("/notifications/"), alarm = dirs.contains("/alarms/");
        boolean podcast = dirs.contains("/podcasts/"), recording = dirs.contains("/recordings/");
        ContentValues v = new ContentValues();
        v.put(MediaStore.MediaColumns.RELATIVE_PATH, relative);
        v.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        v.put(MediaStore.MediaColumns.MIME_TYPE, mime);
        v.put(MediaStore.MediaColumns.DATE_MODIFIED, file.lastModified() / 1000);
        v.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, ringtone);
        v.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, notification);
        v.put(MediaStore.Audio.AudioColumns.IS_ALARM, alarm);
        v.put(MediaStore.Audio.AudioColumns.IS_PODCAST, podcast);
        v.put(MediaStore.Audio.AudioColumns.IS_RECORDING, recording);
        v.put(MediaStore.Audio.AudioColumns.IS_MUSIC, !(ringtone || notification || alarm || podcast || recording));
        Uri uri = null;
        try {
            uri = context.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, v);
            // The host's provider gives a new row the path of a file it would create (its name with a
            // random number added), not this file's: the row takes the file's path.
            ContentValues data = new ContentValues();
            data.put(MediaStore.MediaColumns.DATA, path);
            context.getContentResolver().update(uri, data, null, null);
            return uri;
        } catch (RuntimeException e) {
            // A folder the provider refuses for audio, or another indexer added the path meanwhile.
            if (uri != null) context.getContentResolver().delete(uri, null, null);
            return find(context, path);
        }
    }

    private static Uri rescan(Context context, String path) {
        Uri uri = find(context, path);
        if (uri == null) uri = insert(context, path);
        if (uri == null) return null;
        Map<String, String> info;
        try {
            info = Ffmpeg.probe(path);
        } catch (IOException e) {
            return uri;
        }
        ContentValues v = new ContentValues();
        if (info.containsKey("title")) v.put(MediaStore.MediaColumns.TITLE, info.get("title"));
        if (info.containsKey("artist")) v.put(MediaStore.Audio.AudioColumns.ARTIST, info.get("artist"));
        if (info.containsKey("album")) v.put(MediaStore.Audio.AudioColumns.ALBUM, info.get("album"));
        String d = info.get("duration");
        if (d != null && !d.equals("N/A")) v.put(MediaStore.Audio.AudioColumns.DURATION, Math.round(Double.parseDouble(d) * 1000));
        v.put(MediaStore.MediaColumns.SIZE, new File(path).length());
        context.getContentResolver().update(uri, v, null, null);
        return uri;
    }
}
