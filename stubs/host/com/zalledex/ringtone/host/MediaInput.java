/*
 * Stand-in for the device's media scanner (the host has none): copies a folder's audio files into
 * the device's public Music folder and puts each into Robolectric's MediaStore with the title,
 * artist, album and duration that Debian's ffprobe reads from the file, and tells the host's
 * MediaPlayer each file's duration so it can play it.
 */
package com.zalledex.ringtone.host;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class MediaInput {
    private MediaInput() {
    }

    /** Reads a file's tags and duration (ms) with ffprobe; missing tags stay absent. */
    public static Map<String, String> probe(File file) throws IOException {
        Process p = new ProcessBuilder("ffprobe", "-v", "quiet", "-show_entries", "format=duration:format_tags=title,artist,album",
                "-of", "default=noprint_wrappers=1", file.getAbsolutePath()).redirectErrorStream(true).start();
        Map<String, String> info = new HashMap<>();
        try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
            for (String line; (line = r.readLine()) != null; ) {
                int eq = line.indexOf('=');
                if (eq < 0) continue;
                String key = line.substring(0, eq).replace("TAG:", "").toLowerCase();
                String value = line.substring(eq + 1).trim();
                if (key.equals("duration")) {
                    try {
                        value = String.valueOf(Math.round(Double.parseDouble(value) * 1000));
                    } catch (NumberFormatException e) {
                        continue;
                    }
                }
                if (!value.isEmpty()) info.put(key, value);
            }
        }
        return info;
    }

    /** Registers the file's duration with the host MediaPlayer, for path and content-URI sources. */
    public static void registerDuration(File file, int durationMs, Uri... uris) {
        ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(durationMs, 0);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()), info);
        for (Uri uri : uris) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(uri.toString()), info);
        }
    }

    /** Copies each audio file of dir into Music and inserts it into MediaStore; returns the new rows' URIs. */
    public static List<Uri> load(Context context, File dir) throws IOException {
        List<Uri> uris = new ArrayList<>();
        File[] files = dir.listFiles();
        if (files == null) return uris;
        java.util.Arrays.sort(files);
        File music = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
        music.mkdirs();
        for (File src : files) {
            String name = src.getName();
            int dot = name.lastIndexOf('.');
            String ext = dot < 0 ? "" : name.substring(dot + 1).toLowerCase();
            if (!ext.matches("mp3|wav|m4a|aac|ogg|flac|amr|3gp|mp4|opus")) continue;
            File dst = new File(music, name);
            Files.copy(src.toPath(), dst.toPath(), StandardCopyOption.REPLACE_EXISTING);
            Map<String, String> info = probe(dst);
            int duration = Integer.parseInt(info.getOrDefault("duration", "0"));
            ContentValues v = new ContentValues();
            v.put(MediaStore.MediaColumns.DATA, dst.getAbsolutePath());
            v.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
            v.put(MediaStore.MediaColumns.TITLE, info.getOrDefault("title", dot < 0 ? name : name.substring(0, dot)));
            v.put(MediaStore.Audio.AudioColumns.ARTIST, info.getOrDefault("artist", "<unknown>"));
            v.put(MediaStore.Audio.AudioColumns.ALBUM, info.getOrDefault("album", "<unknown>"));
            v.put(MediaStore.Audio.AudioColumns.DURATION, duration);
            v.put(MediaStore.MediaColumns.SIZE, dst.length());
            v.put(MediaStore.MediaColumns.MIME_TYPE, ext.equals("mp3") ? "audio/mpeg" : "audio/" + ext);
            v.put(MediaStore.MediaColumns.DATE_ADDED, dst.lastModified() / 1000);
            v.put(MediaStore.Audio.AudioColumns.IS_MUSIC, 1);
            v.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, 0);
            v.put(MediaStore.Audio.AudioColumns.IS_ALARM, 0);
            v.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, 0);
            Uri uri = context.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, v);
            registerDuration(dst, duration, uri == null ? new Uri[0] : new Uri[]{uri});
            if (uri != null) uris.add(uri);
        }
        return uris;
    }
}
