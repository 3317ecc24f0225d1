/*
 * Stand-in for the device's media metadata reader: title, artist, album, duration, bit rate, sample
 * rate and channel count of the file the app opens, as ffprobe reads them.
 */
package com.zalledex.ringtone.host;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.FileDescriptor;
import java.io.IOException;
import java.util.Map;

@Implements(MediaMetadataRetriever.class)
public class FfmpegMetadataRetriever extends ShadowMediaMetadataRetriever {
    private static void serve(DataSource source, String path) {
        if (path == null) return;
        Map<String, String> info;
        try {
            info = Ffmpeg.probe(path);
        } catch (IOException e) {
            return;
        }
        // Only these keys are filled, and only where ffprobe reports a value other than "N/A";
        // others, such as the MIME type that the platform's retriever reports for a file it can
        // read, are not given here.
        put(source, MediaMetadataRetriever.METADATA_KEY_TITLE, info.get("title"));
        put(source, MediaMetadataRetriever.METADATA_KEY_ARTIST, info.get("artist"));
        put(source, MediaMetadataRetriever.METADATA_KEY_ALBUM, info.get("album"));
        put(source, MediaMetadataRetriever.METADATA_KEY_BITRATE, info.get("bit_rate"));
        put(source, MediaMetadataRetriever.METADATA_KEY_SAMPLERATE, info.get("sample_rate"));
        put(source, MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO, info.containsKey("sample_rate") ? "yes" : null);
        String d = info.get("duration");
        if (d != null && !d.equals("N/A")) {
            // ffprobe gives seconds, e.g. "12.3456" becomes "12346" ms.
            put(source, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(Math.round(Double.parseDouble(d) * 1000)));
        }
    }

    private static void put(DataSource source, int key, String value) {
        if (value != null && !value.equals("N/A")) addMetadata(source, key, value);
    }

    @Implementation
    @Override
    protected void setDataSource(String path) {
        serve(DataSource.toDataSource(path), path);
        super.setDataSource(path);
    }

    @Implementation
    @Override
    protected void setDataSource(Context context, Uri uri) {
        serve(DataSource.toDataSource(context, uri), Ffmpeg.pathOf(context, uri));
        super.setDataSource(context, uri);
    }

    @Implementation
    @Override
    protected void setDataSource(FileDescriptor fd, long offset, long length) {
        serve(DataSource.toDataSource(fd, offset, length), Ffmpeg.pathOf(fd));
        super.setDataSource(fd, offset, length);
    }
}
