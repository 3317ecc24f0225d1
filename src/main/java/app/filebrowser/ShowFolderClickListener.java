/*
 * Handles a ShowFolder button. Action 0 deletes the current directory's row from the Folder table
 * and reports back, and any other action closes the screen. The steps run in order: delete, toast,
 * close the database, set the result, finish.
 */
package app.filebrowser;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.zalledex.ringtone.R;
import com.zalledex.ringtone.filebrowser.ShowFolder;

import app.ringtone.MusicDatabaseHelper;

public final class ShowFolderClickListener implements View.OnClickListener {

    public final int action;
    public final ShowFolder showFolder;

    public ShowFolderClickListener(ShowFolder showFolder, int action) {
        this.action = action;
        this.showFolder = showFolder;
    }

    @Override
    public final void onClick(View v) {
        switch (action) {
            case 0:
                showFolderAgain();
                return;
            default:
                showFolder.finish();
                return;
        }
    }

    private void showFolderAgain() {
        // Holds the count of deleted rows, and stays -1 when an exception is thrown before delete
        // returns, which gives RESULT_CANCELED.
        long newRowId = -1;
        String folder = showFolder.currentDirectory.getAbsolutePath();

        SQLiteDatabase db = null;
        MusicDatabaseHelper dbHelper = null;
        try {
            dbHelper = new MusicDatabaseHelper(showFolder);
            db = dbHelper.getWritableDatabase();
            // remove the hidden folder from the Folder table so it is shown again
            newRowId = db.delete("Folder", "path = ?", new String[] { folder });
            Log.d("ShowFolder", "newRowId = " + newRowId);
            if (newRowId > 0) {
                Toast.makeText(showFolder, showFolder.getText(R.string.show_successful_text), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(showFolder, showFolder.getText(R.string.show_failure_text), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Log.e("ShowFolder", e.toString());
        } finally {
            // isOpen is checked before closing, and each close is wrapped separately, so a failure
            // in one does not skip the other.
            try { if (db != null && db.isOpen()) db.close(); } catch (Exception ignored) { }
            try { if (dbHelper != null) dbHelper.close(); } catch (Exception ignored) { }
        }


        // Send result to previous activity
        Intent resultIntent = new Intent();
        // folderId and path are returned on both outcomes, so the caller can identify the entry
        // either way; RESULT_OK requires at least one deleted row.
        resultIntent.putExtra("id", showFolder.id);
        resultIntent.putExtra("path", showFolder.currentDirectory.getAbsolutePath());
        
        if (newRowId > 0) {
            // Success - folder shown, set result OK
            showFolder.setResult(Activity.RESULT_OK, resultIntent);
        } else {
            // Failure - set result as CANCELED
            showFolder.setResult(Activity.RESULT_CANCELED, resultIntent);
        }
        
        showFolder.finish();
    }

}
