/*
 * The app's own action: files one media item under the type chosen in AdvanceSetting. code 1 music,
 * 2 ringtone, 3 notification, 4 alarm; the chosen flag is set and the other three cleared in the
 * audio MediaStore row. The row is the item's MediaStore uri when an id was given, else the
 * intent's data uri; a file uri (the app's own MusicID3 row, which has the same flags) is filed in
 * MusicID3 by its path. A SecurityException is left to AdvanceSetting.performWithMediaPermission,
 * which asks for consent and runs the action again.
 */
package app.ads;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.zalledex.ringtone.AdvanceSetting;

import app.ringtone.MusicDatabaseHelper;

public final class SetAudioTypeAction implements Runnable {
    public final int code;
    public final int kind;
    public final AdvanceSetting setting;

    public SetAudioTypeAction(int code, int kind, AdvanceSetting setting) {
        this.code = code;
        this.kind = kind;
        this.setting = setting;
    }

    @Override
    public void run() {
        Uri uri = setting.mediaItemUri != null ? setting.mediaItemUri : Uri.parse(setting.mediaUri);
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Media.IS_MUSIC, code == 1 ? 1 : 0);
        values.put(MediaStore.Audio.Media.IS_RINGTONE, code == 2 ? 1 : 0);
        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, code == 3 ? 1 : 0);
        values.put(MediaStore.Audio.Media.IS_ALARM, code == 4 ? 1 : 0);
        if (setting.mediaItemUri == null && "file".equals(uri.getScheme())) {
            // The app's own rows (MusicID3, from a folder scan) carry the same flags; found by path.
            try (SQLiteDatabase db = new MusicDatabaseHelper(setting).getWritableDatabase()) {
                db.update("MusicID3", values, "_data = ?", new String[]{uri.getPath()});
            }
            return;
        }
        int rows = setting.getContentResolver().update(uri, values, null, null);
        Log.d("AdvanceSetting", "Updated audio classification of " + uri + ": " + rows);
    }
}
