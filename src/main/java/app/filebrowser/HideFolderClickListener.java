/*
 * Handles a HideFolder button. Action 0 stores the current directory's path as a new Folder row
 * and reports the outcome to the caller, and any other action just closes the screen. The database
 * is opened and closed within the one click, and the result Intent is set after that on every
 * path.
 */
package app.filebrowser;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.zalledex.ringtone.R;
import com.zalledex.ringtone.filebrowser.HideFolder;

import app.ringtone.MusicDatabaseHelper;

public final class HideFolderClickListener implements View.OnClickListener {

    public final int action;
    public final HideFolder hiddenFolder;

    public HideFolderClickListener(HideFolder hiddenFolder, int action) {
        this.action = action;
        this.hiddenFolder = hiddenFolder;
    }

    @Override
    public final void onClick(View v) {
        switch (action) {
            case 0:
                hideFolder();
                return;
            default:
                hiddenFolder.finish();
                return;
        }
    }

    private void hideFolder() {
        // Stays -1 if opening the database or the insert throws, which leads to RESULT_CANCELED.
        long newRowId = -1;
        String folder = hiddenFolder.currentDirectory.getAbsolutePath();

        SQLiteDatabase db = null;
        MusicDatabaseHelper dbHelper = null;
        try {
            dbHelper = new MusicDatabaseHelper(hiddenFolder);
            db = dbHelper.getWritableDatabase();
            // write new hidden folder in the Folder table
            ContentValues values = new ContentValues();
            values.put("path", folder);
            // SQLiteDatabase.insert returns the new row id, or -1 on failure, so only a positive
            // id counts as success.
            newRowId = db.insert("Folder", null, values);
            if (newRowId > 0) {
                Toast.makeText(hiddenFolder, hiddenFolder.getText(R.string.hidden_successful_text), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(hiddenFolder, hiddenFolder.getText(R.string.hidden_failure_text), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Log.e("HideFolder", e.toString());
        } finally {
            // Each close has its own try, so a failure closing the database still lets the helper
            // close; both finish before the result is set.
            try { if (db != null) db.close(); } catch (Exception ignored) { }
            try { if (dbHelper != null) dbHelper.close(); } catch (Exception ignored) { }
        }

        // Send result to previous activity
        Intent resultIntent = new Intent();
        // The path is returned under key whether or not the insert succeeded; only the result code
        // tells the two outcomes apart.
        resultIntent.putExtra("key", hiddenFolder.currentDirectory.getAbsolutePath());
        if (newRowId > 0)
            hiddenFolder.setResult(Activity.RESULT_OK, resultIntent);
        else
            hiddenFolder.setResult(Activity.RESULT_CANCELED, resultIntent);
        hiddenFolder.finish();
    }

}
