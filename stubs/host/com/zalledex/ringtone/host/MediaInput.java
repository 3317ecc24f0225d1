/*
 * Stand-in for the device's media scanner (the host has none): puts each audio file of a folder into
 * Robolectric's MediaStore (Music/; a file of a subfolder into the folder of that path) with the
 * title, artist, album and duration that Debian's ffprobe reads from it and the flag of its folder (a
 * file of Ringtones/, Notifications/, Alarms/... is a ringtone, notification, alarm...; else music), and
 * copies the file to the path MediaStore gives the row.
 */
package com.zalledex.ringtone.host;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class MediaInput {
    private MediaInput() {
    }

    /** A file's tags and duration (ms) as ffprobe reads them (Ffmpeg.probe); missing or unreadable values stay absent. */
    public static Map<String, String> probe(File file) throws IOException {
        Map<String, String> info = new HashMap<>(Ffmpeg.probe(file.getAbsolutePath()));
        info.values().removeIf(String::isEmpty);
        String duration = info.remove("duration");
        try {
            if (duration != null) info.put("duration", String.valueOf(Math.round(Double.parseDouble(duration) * 1000)));
        } catch (NumberFormatException e) {
            // "N/A": no duration
        }
        return info;
    }

    /** The kind flags the media scanner gives a file of this folder: ringtone, notification, alarm... by its top folder, else music. */
    static void flags(ContentValues v, String folder) {
        String primary = folder.split("/")[0];
        String[] kinds = {Environment.DIRECTORY_RINGTONES, Environment.DIRECTORY_NOTIFICATIONS, Environment.DIRECTORY_ALARMS,
                Environment.DIRECTORY_PODCASTS, Environment.DIRECTORY_AUDIOBOOKS, Environment.DIRECTORY_RECORDINGS};
        String[] columns = {MediaStore.Audio.AudioColumns.IS_RINGTONE, MediaStore.Audio.AudioColumns.IS_NOTIFICATION,
                MediaStore.Audio.AudioColumns.IS_ALARM, MediaStore.Audio.AudioColumns.IS_PODCAST,
                MediaStore.Audio.AudioColumns.IS_AUDIOBOOK, MediaStore.Audio.AudioColumns.IS_RECORDING};
        int music = 1;
        for (int i = 0; i < kinds.length; i++) {
            v.put(columns[i], primary.equals(kinds[i]) ? 1 : 0);
            if (primary.equals(kinds[i])) music = 0;
        }
        v.put(MediaStore.Audio.AudioColumns.IS_MUSIC, music);
    }

    /**
     * Copies each audio file of dir into Music (a file of a subfolder S/T into S/T, as a folder tree of the
     * storage) and inserts it into MediaStore; returns the new rows' URIs.
     */
    public static List<Uri> load(Context context, File dir) throws IOException {
        return load(context, dir, "");
    }

    private static List<Uri> load(Context context, File dir, String folder) throws IOException {
        List<Uri> uris = new ArrayList<>();
        File[] files = dir.listFiles();
        if (files == null) return uris;
        java.util.Arrays.sort(files);
        for (File src : files) {
            String name = src.getName();
            if (src.isDirectory()) {
                uris.addAll(load(context, src, folder + name + "/"));
                continue;
            }
            int dot = name.lastIndexOf('.');
            String ext = dot < 0 ? "" : name.substring(dot + 1).toLowerCase();
            if (!ext.matches("mp3|wav|m4a|aac|ogg|flac|amr|3gp|mp4|opus")) continue;
            Map<String, String> info = probe(src);
            int duration = Integer.parseInt(info.getOrDefault("duration", "0"));
            ContentValues v = new ContentValues();
            v.put(MediaStore.MediaColumns.RELATIVE_PATH, folder.isEmpty() ? Environment.DIRECTORY_MUSIC + "/" : folder);
            v.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
            v.put(MediaStore.MediaColumns.TITLE, info.getOrDefault("title", dot < 0 ? name : name.substring(0, dot)));
            v.put(MediaStore.Audio.AudioColumns.ARTIST, info.getOrDefault("artist", "<unknown>"));
            v.put(MediaStore.Audio.AudioColumns.ALBUM, info.getOrDefault("album", "<unknown>"));
            v.put(MediaStore.Audio.AudioColumns.DURATION, duration);
            v.put(MediaStore.MediaColumns.SIZE, src.length());
            v.put(MediaStore.MediaColumns.MIME_TYPE, ext.equals("mp3") ? "audio/mpeg" : ext.equals("wav") ? "audio/x-wav"
                    : ext.equals("m4a") || ext.equals("aac") || ext.equals("mp4") ? "audio/mp4" : ext.equals("3gp") ? "audio/3gpp" : "audio/" + ext);
            v.put(MediaStore.MediaColumns.DATE_ADDED, src.lastModified() / 1000);
            flags(v, folder);
            Uri uri = context.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, v);
            if (uri == null) continue;
            try (android.database.Cursor c = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
                if (c != null && c.moveToFirst()) {
                    File dst = new File(c.getString(0));
                    dst.getParentFile().mkdirs();
                    Files.copy(src.toPath(), dst.toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
            }
            uris.add(uri);
        }
        return uris;
    }
}
