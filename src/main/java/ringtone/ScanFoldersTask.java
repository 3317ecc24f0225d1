/*
 * The music scan's worker, run on its own thread: walks the chosen folders (or all of the primary
 * storage when none was chosen), and for each audio file whose name matches ScanMusic.MP3_PATTERN
 * reports its path and reads its tags; hidden entries are skipped. It stops early once the screen
 * sets scanStopped; a folder is walked once, also when chosen inside another chosen folder. Finally
 * it stores what it read and tells the screen it is done.
 */
package ringtone;

import android.os.Environment;

import com.zalledex.ringtone.util.ScanMusic;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import common.ScanMessageHandler;

public final class ScanFoldersTask implements Runnable {
    public final ScanMusic activity;
    /** The folders walked in this scan: a chosen folder inside another chosen one is walked once. */
    private final Set<String> walked = new HashSet<>();

    public ScanFoldersTask(ScanMusic activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        List<File> roots = new ArrayList<>();
        if (activity.scanAllFolders || activity.selectedFolders.isEmpty()) {
            roots.add(Environment.getExternalStorageDirectory());
        } else {
            for (Object folder : activity.selectedFolders) {
                roots.add(new File((String) folder));
            }
        }
        activity.tracks.clear();
        walked.clear();
        activity.scanProgress = 0;
        for (File root : roots) {
            walk(root);
        }
        if (!activity.scanStopped) {
            ScanMusic.saveTracks(activity);
        }
        activity.messageHandler.sendEmptyMessage(ScanMessageHandler.DONE);
    }

    private void walk(File dir) {
        File[] children = dir.listFiles();
        if (children == null || !walked.add(dir.getAbsolutePath())) {
            return;
        }
        for (File child : children) {
            if (activity.scanStopped) {
                return;
            }
            if (child.isHidden()) {
                continue;
            }
            if (child.isDirectory()) {
                walk(child);
            } else if (ScanMusic.MP3_PATTERN.matcher(child.getName()).matches()) {
                activity.sendPathMessage(child.getAbsolutePath());
                activity.readTrackTags(child);
            }
        }
    }
}
