/*
 * Registers a saved sound in MediaStore (title, artist, and the music, alarm, notification or
 * ringtone flag for its type), updating the row when the file already has one, and keeps the row's
 * URI in the editor's outputUri for the follow-up actions. Under scoped storage (API 29 and up) a
 * file without a row is copied into a new row's own file, which then stands for the saved sound.
 */
package editor;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import com.zalledex.ringtone.RingdroidEditActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class SaveTask implements Runnable {
    public final RingdroidEditActivity activity;
    public final String targetPath;
    public final CharSequence title;
    public final String artist;
    public final String typeName;
    public final boolean convert;
    public final String savedPath;

    public SaveTask(RingdroidEditActivity activity, String targetPath, CharSequence title, String artist,
            String typeName, boolean convert, String savedPath) {
        this.activity = activity;
        this.targetPath = targetPath;
        this.title = title;
        this.artist = artist;
        this.typeName = typeName;
        this.convert = convert;
        this.savedPath = savedPath;
    }

    @Override
    public void run() {
        String path = convert ? savedPath : targetPath;
        File file = new File(path);
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.TITLE, title.toString());
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
        values.put(MediaStore.Audio.Media.ARTIST, artist);
        values.put(MediaStore.MediaColumns.SIZE, file.length());
        values.put(MediaStore.MediaColumns.MIME_TYPE, path.toLowerCase().endsWith(".wav") ? "audio/x-wav"
                : path.toLowerCase().endsWith(".m4a") ? "audio/mp4" : "audio/mpeg");
        values.put(MediaStore.Audio.Media.IS_RINGTONE, "Ringtone".equals(typeName));
        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, "Notification".equals(typeName));
        values.put(MediaStore.Audio.Media.IS_ALARM, "Alarm".equals(typeName));
        values.put(MediaStore.Audio.Media.IS_MUSIC, "Music".equals(typeName));
        ContentResolver resolver = activity.getContentResolver();
        Uri table = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        Uri inserted = null;
        try {
            Uri uri = null;
            try (Cursor cursor = resolver.query(table, new String[]{MediaStore.MediaColumns._ID},
                    MediaStore.MediaColumns.DATA + "=?", new String[]{path}, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    uri = ContentUris.withAppendedId(table, cursor.getLong(0));
                }
            }
            if (uri != null) {
                resolver.update(uri, values, null, null);
            } else if (Build.VERSION.SDK_INT >= 29) {
                // Scoped storage: a new row gets its own file in the saved file's folder (the type's
                // folder when that lies outside shared storage), and the saved sound is copied into it.
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, folderOf(file, typeName));
                uri = resolver.insert(table, values);
                inserted = uri;
                if (uri != null) {
                    String mediaPath = null;
                    try (Cursor cursor = resolver.query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
                        if (cursor != null && cursor.moveToFirst()) {
                            mediaPath = cursor.getString(0);
                        }
                    }
                    if (mediaPath != null && !mediaPath.equals(path)) {
                        try (InputStream in = new FileInputStream(file); OutputStream out = resolver.openOutputStream(uri)) {
                            byte[] buffer = new byte[65536];
                            int n;
                            while ((n = in.read(buffer)) > 0) {
                                out.write(buffer, 0, n);
                            }
                        }
                        file.delete();
                        activity.saveFilePath = mediaPath;
                    }
                }
            } else {
                values.put(MediaStore.MediaColumns.DATA, path);
                uri = resolver.insert(table, values);
            }
            activity.outputUri = uri;
        } catch (RuntimeException | IOException e) {
            Log.e("RingdroidEditActivity", "Could not register " + path, e);
            if (inserted != null) {
                try {
                    resolver.delete(inserted, null, null);
                } catch (RuntimeException ignored) {
                }
            }
            activity.outputUri = null;
        }
    }

    /** The saved file's folder, or else the public folder of its save type, as MediaStore's relative path. */
    private static String folderOf(File file, String typeName) {
        String root = Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
        String parent = file.getAbsoluteFile().getParent() + "/";
        if (parent.startsWith(root) && parent.length() > root.length()) {
            return parent.substring(root.length());
        }
        switch (typeName) {
            case "Music":
                return Environment.DIRECTORY_MUSIC + "/";
            case "Alarm":
                return Environment.DIRECTORY_ALARMS + "/";
            case "Notification":
                return Environment.DIRECTORY_NOTIFICATIONS + "/";
            default:
                return Environment.DIRECTORY_RINGTONES + "/";
        }
    }
}
