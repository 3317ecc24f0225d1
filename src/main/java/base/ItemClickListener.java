/*
 * Row taps of the category grid and the folder browsers, chosen by kind. 2: ImageGridActivity,
 * the tapped category opens in RingtoneCategoryActivity. 3: AndroidFileBrowser, 4: BrowseFolder,
 * 5: HideFolder, 6: ShowFolder: the "up one level" row lists the parent folder, the "current
 * folder" row lists the folder again, and any other row is opened under the current folder (a
 * folder is listed; AndroidFileBrowser opens a file in the editor).
 */
package base;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.zalledex.ringtone.R;
import com.zalledex.ringtone.download.RingtoneCategoryActivity;
import com.zalledex.ringtone.filebrowser.AndroidFileBrowser;
import com.zalledex.ringtone.filebrowser.BrowseFolder;
import com.zalledex.ringtone.filebrowser.HideFolder;
import com.zalledex.ringtone.filebrowser.ShowFolder;

import java.io.File;
import java.util.List;

import adapter.FileItem;

public final class ItemClickListener implements AdapterView.OnItemClickListener {
    public final Activity activity;
    public final int kind;

    public ItemClickListener(Activity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (kind) {
            case 2: {
                Intent intent = new Intent(activity, RingtoneCategoryActivity.class);
                intent.putExtra("position", position);
                activity.startActivity(intent);
                return;
            }
            case 3: {
                AndroidFileBrowser browser = (AndroidFileBrowser) activity;
                File target = target(browser.entries, position, browser.currentDir);
                if (target != null) {
                    browser.browseTo(target, position);
                }
                return;
            }
            case 4: {
                BrowseFolder browser = (BrowseFolder) activity;
                File target = target(browser.entries, position, browser.currentDir);
                if (target != null) {
                    browser.browseTo(target);
                }
                return;
            }
            case 5: {
                HideFolder browser = (HideFolder) activity;
                File target = target(browser.items, position, browser.currentDirectory);
                if (target != null) {
                    browser.listDirectory(target);
                }
                return;
            }
            default: {
                ShowFolder browser = (ShowFolder) activity;
                File target = target(browser.items, position, browser.currentDirectory);
                if (target != null) {
                    browser.listDirectory(target);
                }
                return;
            }
        }
    }

    /** The file the tapped row stands for, or null for the up row at the top of the tree. */
    private File target(List<FileItem> entries, int position, File currentDir) {
        if (position < 0 || position >= entries.size()) {
            return null;
        }
        String path = entries.get(position).path;
        if (path.equals(activity.getString(R.string.up_one_level))) {
            return currentDir.getParentFile();
        }
        if (path.equals(activity.getString(R.string.current_dir))) {
            return currentDir;
        }
        return new File(currentDir.getAbsolutePath() + path);
    }
}
