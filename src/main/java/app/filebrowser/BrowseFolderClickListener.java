/*
 * Handles a folder-browser button. Action 0 confirms the current directory and returns it to the
 * caller, and any other action closes the browser. A directory is confirmed only after a probe
 * file has been created in it.
 */
package app.filebrowser;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.zalledex.ringtone.R;
import com.zalledex.ringtone.filebrowser.BrowseFolder;

import java.io.File;
import java.util.Random;


public final class BrowseFolderClickListener implements View.OnClickListener {

    public final int action;
    public final BrowseFolder folder;

    public BrowseFolderClickListener(BrowseFolder folder, int action) {
        this.action = action;
        this.folder = folder;
    }

    @Override
    public final void onClick(View v) {
        switch (action) {
            case 0: {
                // Check that the folder is writable by creating and deleting a probe file
                String path = new StringBuilder(folder.currentDir.getAbsolutePath()).append("/silence")
                        .append(new Random().nextLong()).append(".mp3").toString();
                File file = new File(path);
                try {
                    file.createNewFile();
                } catch (Exception e) {
                    Log.i("BrowseFolder", "Couldn't output for writing");
                    Toast.makeText(folder.getApplicationContext(), folder.getText(R.string.write_permission_error), Toast.LENGTH_SHORT).show();
                    // Returning here keeps the browser open, so the user can pick a different
                    // folder.
                    return;
                }
                try {
                    file.delete();
                } catch (Exception ignored) {
                }
                // The chosen path is carried as the Intent action string, so the caller has to
                // read it with getAction, not from an extra.
                folder.setResult(Activity.RESULT_OK, new Intent().setAction(folder.currentDir.getAbsolutePath()));
                folder.finish();
                return;
            }
            default:
                folder.finish();
                return;
        }
    }
}
