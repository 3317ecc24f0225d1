/*
 * Builds the folder list for HiddenFolderList. Action 0 counts the audio files in each parent
 * directory from the media store, drops folders already stored in the database and posts the
 * result to the UI thread, and any other action loads the banner. The scan works only on local
 * maps and reaches the activity's views only through runOnUiThread with a DispatchRunnable.
 */
package app.filebrowser;

import android.database.Cursor;
import android.provider.MediaStore;
import android.util.Log;


import com.zalledex.ringtone.filebrowser.HiddenFolderList;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import soundfile.SoundFile;
import app.coroutine.DispatchRunnable;
import app.ringtone.AppUtils;

public final class MusicFolderScanTask implements Runnable {

    public final int action;
    public final HiddenFolderList list;

    public MusicFolderScanTask(HiddenFolderList list, int action) {
        this.action = action;
        this.list = list;
    }

    @Override
    public final void run() {
        switch (action) {
            case 0:
                scanFolders();
                return;
            default:
                list.loadBannerAd();
                return;
        }
    }

    private void scanFolders() {
        // Count the audio files in each parent folder
        HashMap<String, Integer> musicFolders = new HashMap<>();
        String[] columns = new String[] {
                MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.DISPLAY_NAME
        };
        // Each extension adds one DISPLAY_NAME LIKE ? term joined by OR. If the set held mp3 and
        // ogg, the clause would have two terms with the arguments %.mp3 and %.ogg. Passing them as
        // arguments keeps the extension text out of the SQL.
        String[] extensions = SoundFile.supportedExtensions.keySet().toArray(new String[0]);
        StringBuilder selection = new StringBuilder();
        selection.append("(");
        String[] selectionArgs = new String[extensions.length];
        for (int i = 0; i < extensions.length; i++) {
            if (i > 0) selection.append(" OR ");
            selection.append(MediaStore.Audio.Media.DISPLAY_NAME).append(" LIKE ?");
            selectionArgs[i] = "%." + extensions[i];
        }
        // Rows whose title is empty or exactly temp are also excluded.
        selection.append(") AND (");
        selection.append(MediaStore.Audio.Media.TITLE).append(" != ''");
        selection.append(")");
        selection.append(" AND (").append(MediaStore.Audio.Media.TITLE).append(" != 'temp')");
        
        
        try (Cursor audio = list.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                columns,
                selection.toString(),
                selectionArgs,
                null)) {
            // A null cursor or an empty result skips the loop and leaves the count map empty.
            if (audio != null && audio.moveToFirst()) {
                int songLocation = audio.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA);
                do {
                    // The per-row try skips only the file that fails, so one bad row does not end
                    // the scan.
                    try {
                        String path = audio.getString(songLocation);
                        // Paths under espeak-data/scratch are ignored, so that folder never
                        // appears in the list.
                        if (path != null && !path.contains("espeak-data/scratch")) {
                            File f = new File(path);
                            String parent = f.getParent();
                            // Counts are keyed by parent directory: /sdcard/Music/a.mp3 and
                            // /sdcard/Music/b.mp3 together add two to /sdcard/Music.
                            if (parent != null) {
                                musicFolders.put(parent, musicFolders.getOrDefault(parent, 0) + 1);
                            }
                        }
                    } catch (Exception e) {
                        Log.w("HiddenFolderList", "Error processing music file", e);
                    }
                } while (audio.moveToNext());
            }
        } catch (Exception e) {
            // A failed query is logged, and the method continues with whatever was counted before
            // the failure.
            Log.e("HiddenFolderList", "Error scanning music folders", e);
        }
        
        // Load the folders stored in the database
        HashMap<Integer, String> hiddenFolders = AppUtils.loadFolderMap(list);
        // Stored paths go into a set for fast lookups. The match is by exact string, so the same
        // directory written differently stays in the list.
        Set<String> excludedPaths = new HashSet<>(hiddenFolders.values());
        
        // Leave out the stored folders
        HashMap<String, Integer> folders = new HashMap<>();
        for (Map.Entry<String, Integer> entry : musicFolders.entrySet()) {
            String folderPath = entry.getKey();
            if (!excludedPaths.contains(folderPath)) {
                folders.put(folderPath, entry.getValue());
            }
        }
        
        // Update ui thread
        list.runOnUiThread(
                new DispatchRunnable(15, list, folders)
        );
    }

}
