/*
 * Part of the stand-in for the device's audio codecs: Debian's ffmpeg and ffprobe decode and
 * describe the audio files the app opens, since the host's codecs read no real file.
 */
package com.zalledex.ringtone.host;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

public final class Ffmpeg {
    /** Decoded audio: 16-bit little-endian PCM, interleaved. */
    public static final class Pcm {
        public final byte[] data;
        public final int sampleRate;
        public final int channels;

        Pcm(byte[] data, int sampleRate, int channels) {
            this.data = data;
            this.sampleRate = sampleRate;
            this.channels = channels;
        }
    }

    private static final Map<String, Pcm> cache = new HashMap<>();

    private Ffmpeg() {
    }

    static byte[] run(String... cmd) throws IOException {
        Process p = new ProcessBuilder(cmd).redirectError(ProcessBuilder.Redirect.DISCARD).start();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = p.getInputStream()) {
            in.transferTo(out);
        }
        try {
            p.waitFor();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return out.toByteArray();
    }

    /** Describes a file's first audio stream: sample_rate, channels, duration (s) and the tags (the format's over the stream's, e.g. Vorbis comments). */
    public static Map<String, String> probe(String path) throws IOException {
        String text = new String(run("ffprobe", "-v", "quiet", "-select_streams", "a:0",
                "-show_entries", "stream=sample_rate,channels,codec_name:format=duration,bit_rate:stream_tags=title,artist,album:format_tags=title,artist,album",
                "-of", "default=noprint_wrappers=1", path));
        Map<String, String> info = new HashMap<>();
        for (String line : text.split("\n")) {
            int eq = line.indexOf('=');
            if (eq > 0) info.put(line.substring(0, eq).replace("TAG:", "").toLowerCase(), line.substring(eq + 1).trim());
        }
        return info;
    }

    /** Decodes a file to PCM at its own sample rate and channel count; null when it holds no audio. */
    public static synchronized Pcm decode(String path) throws IOException {
        File f = new File(path);
        String key = f.getAbsolutePath() + ":" + f.lastModified() + ":" + f.length();
        Pcm pcm = cache.get(key);
        if (pcm != null) return pcm;
        Map<String, String> info = probe(path);
        if (!info.containsKey("sample_rate")) return null;
        int rate = Integer.parseInt(info.get("sample_rate"));
        int channels = Integer.parseInt(info.getOrDefault("channels", "1"));
        byte[] data = run("ffmpeg", "-v", "quiet", "-i", path, "-f", "s16le", "-acodec", "pcm_s16le", "-");
        pcm = new Pcm(data, rate, channels);
        cache.put(key, pcm);
        return pcm;
    }

    /** The file behind a path, a file:// or content:// URI (MediaStore's _data), or an open descriptor. */
    public static String pathOf(Context context, Uri uri) {
        if (uri == null) return null;
        if ("file".equals(uri.getScheme())) return uri.getPath();
        if (uri.getScheme() == null) return uri.toString();
        try (Cursor c = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            if (c != null && c.moveToFirst()) return c.getString(0);
        } catch (RuntimeException e) {
            return null;
        }
        return null;
    }

    public static String pathOf(FileDescriptor fd) {
        try {
            java.lang.reflect.Field f = FileDescriptor.class.getDeclaredField("fd");
            f.setAccessible(true);
            return Files.readSymbolicLink(Paths.get("/proc/self/fd/" + f.getInt(fd))).toString();
        } catch (ReflectiveOperationException | IOException | RuntimeException e) {
            return null;
        }
    }
}
