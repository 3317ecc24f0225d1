/*
 * Opens the "RingtoneMaker.db" SQLite database at schema version 2. It holds a MusicID3 table of
 * track metadata and a Folder table of paths. Any version change, up or down, drops both tables
 * and recreates them empty, so stored rows never survive a schema change.
 */
package app.ringtone;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public final class MusicDatabaseHelper extends SQLiteOpenHelper {

    public MusicDatabaseHelper(Context context) {
        super(context, "RingtoneMaker.db", null, 2);
    }

    /** Runs the create statement; if the table already exists, drops it and creates it again. */
    public static void createTableSafely(SQLiteDatabase database, String createSql, String dropSql, String tableName) {
        // Only an SQLiteException whose message contains "already exists" is recovered, by
        // dropping and recreating the table. Any other error, or one with a null message, is
        // rethrown to the caller.
        try {
            database.execSQL(createSql);
        } catch (SQLiteException e) {
            String message = e.getMessage();
            if (message == null || !message.contains("already exists")) {
                throw e;
            }
            Log.w("DatabaseHandler", "Table already existed while creating " + tableName + ", recreating", e);
            database.execSQL(dropSql);
            database.execSQL(createSql);
        }
    }

    @Override
    public final void onCreate(SQLiteDatabase database) {
        // Each statement uses IF NOT EXISTS, so an existing table normally passes without error,
        // and the drop-and-recreate recovery is rarely reached.
        createTableSafely(database, "CREATE TABLE IF NOT EXISTS MusicID3 (_id INTEGER PRIMARY KEY,title TEXT,title_key TEXT,_data TEXT,album TEXT,album_key TEXT,artist TEXT,artist_id INTEGER,artist_key TEXT,duration INTEGER,track TEXT,is_ringtone INTEGER,is_alarm INTEGER,is_notification INTEGER,is_music INTEGER,_size INTEGER,uri TEXT )", "DROP TABLE IF EXISTS MusicID3", "MusicID3");
        createTableSafely(database, "CREATE TABLE IF NOT EXISTS Folder (_id INTEGER PRIMARY KEY,path TEXT )", "DROP TABLE IF EXISTS Folder", "Folder");
    }

    @Override
    public final void onDowngrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // Downgrades reuse the upgrade path, so opening with a lower version also wipes and
        // rebuilds the tables instead of throwing.
        onUpgrade(database, oldVersion, newVersion);
    }

    @Override
    public final void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // Both tables are dropped before onCreate runs, so it builds them fresh against the
        // current statements.
        database.execSQL("DROP TABLE IF EXISTS MusicID3");
        database.execSQL("DROP TABLE IF EXISTS Folder");
        onCreate(database);
    }
}
