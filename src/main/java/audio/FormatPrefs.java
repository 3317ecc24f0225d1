/*
 * The sound recorder's file format setting ("recording_format": "mp3", the default, or "m4a"),
 * which decides the kind of tag a saved take gets.
 */
package audio;

import android.content.Context;
import android.preference.PreferenceManager;

public final class FormatPrefs {
    private FormatPrefs() {
    }

    public static boolean isMp4(Context context) {
        return "m4a".equals(PreferenceManager.getDefaultSharedPreferences(context).getString("recording_format", "mp3"));
    }
}
