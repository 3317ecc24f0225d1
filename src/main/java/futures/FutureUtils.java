/*
 * Scoped-storage helpers of the editor's save: which save types are registered as media, and the
 * path form MediaStore keeps for a file.
 */
package futures;

import java.io.File;
import java.io.IOException;

public final class FutureUtils {
    private FutureUtils() {
    }

    /**
     * The canonical path of a file, the form MediaStore stores in _data (for example
     * "/sdcard/Ringtones/a.mp3" becomes "/storage/emulated/0/Ringtones/a.mp3"); the path itself
     * when it cannot be resolved.
     */
    public static String toMediaPath(String path) {
        if (path == null) {
            return null;
        }
        try {
            return new File(path).getCanonicalPath();
        } catch (IOException e) {
            return path;
        }
    }

    /** Music (0), alarm (1), notification (2) and ringtone (3) saves are media files. */
    public static boolean isMediaType(int savedMode) {
        return savedMode >= 0 && savedMode <= 3;
    }
}
