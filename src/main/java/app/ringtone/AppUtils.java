/*
 * Static helpers with no state between calls. One sends an audio file by email through a chooser
 * and gives the receiving app read access to it. The other reads the Folder table into a map from row
 * id to path.
 */
package app.ringtone;

import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;

import com.zalledex.ringtone.R;
import com.zalledex.ringtone.ui.picker.EvneViaActivity;

import java.io.File;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.List;

/**
 * Application-level general utility methods.
 */
public abstract class AppUtils {

    /**
     * Default flag.
     */
    public static final int defaultFlag = 0;

    static {
        Charset.forName("ISO-8859-1").newEncoder();
        Charset.forName("GBK").newDecoder();
    }

    /**
     * Shares file via email.
     *
     * @param contextWrap Context.
     * @param subject     Subject.
     * @param text        Text.
     * @param path        Path.
     */
    public static void shareFileByEmail(@NonNull EvneViaActivity contextWrap,
                                        String subject,
                                        String text,
                                        String path) {
        Intent outerIntent = new Intent(Intent.ACTION_SEND);
        String[] tos = {"support@mail.example"};
        outerIntent.setType("audio/mp3");
        outerIntent.putExtra(Intent.EXTRA_EMAIL, tos);
        outerIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        outerIntent.putExtra(Intent.EXTRA_TEXT, text);
        File f = new File(path);
        Uri uri = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(
                    contextWrap,
                    contextWrap.getApplicationContext().getPackageName()
                            + ".fileprovider",
                    f
            );
        } else {
            uri = Uri.fromFile(f);
        }
        outerIntent.putExtra(Intent.EXTRA_STREAM, uri);
        // Putting the URI in ClipData as well lets the read grant on the intent reach the app that
        // is picked in the chooser, and that app alone.
        outerIntent.setClipData(ClipData.newRawUri("", uri));
        outerIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The loop keeps the last match whose package ends in ".gm" or whose class name contains
        // "gmail", so with two matches the second wins. A match pins the intent to that component.
        // With no match, the intent stays open to every sender.
        List<ResolveInfo> resInfo =
                contextWrap.getPackageManager()
                        .queryIntentActivities(outerIntent, 0);
        ResolveInfo best = null;
        for (ResolveInfo info : resInfo)
            if (info.activityInfo.packageName.endsWith(".gm") ||
                    info.activityInfo.name.toLowerCase().contains("gmail"))
                best = info;
        if (best != null)
            outerIntent.setClassName(
                    best.activityInfo.packageName, best.activityInfo.name);
        contextWrap.startActivity(
                Intent.createChooser(
                        outerIntent,
                        contextWrap.getResources().getText(R.string.email_sendixtng_text)
                )
        );
    }

    /**
     * Never returns null. Any exception while opening or reading is swallowed, so the map holds
     * the rows read before the failure, possibly none. The _id DESC order is lost because HashMap
     * keeps no order.
     */
    @NonNull
    public static HashMap loadFolderMap(@NonNull Context context) {
        MusicDatabaseHelper dbHelper = new MusicDatabaseHelper(context);
        HashMap folderMap = new HashMap<Integer, String>();
        // Try-with-resources closes the cursor and then the database. The finally block closes the
        // helper even when the query fails.
        try (SQLiteDatabase db = dbHelper.getReadableDatabase()) {
            Cursor cursor = db.query(
                    "Folder",
                    new String[]{"_id", "path"},
                    null,
                    null,
                    null,
                    null,
                    "_id DESC"
            );
            try (Cursor cur = cursor) {
                // If a column is missing, getColumnIndex returns -1, the read below throws, and
                // the outer catch leaves an empty or partial map.
                int idColumn = cur.getColumnIndex("_id");
                int pathColumn = cur.getColumnIndex("path");
                if (cur.getCount() > 0) {
                    while (cur.moveToNext()) {
                        int folderId = cur.getInt(idColumn);
                        String path = cur.getString(pathColumn);
                        folderMap.put(folderId, path);
                    }
                }
            }
        } catch (Exception e) {
        } finally {
            try {
                dbHelper.close();
            } catch (Exception e) {
            }
        }
        return folderMap;
    }
}
