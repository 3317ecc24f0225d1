/*
 * Stand-in for the device's external-storage documents provider (authority
 * com.android.externalstorage.documents), which the host lacks: the system folder picker answers
 * with a tree of it, and the app opens documents of that tree (DocumentFile queries a document's
 * type and flags; a file is opened for writing). Document ids are "primary:" + the path under the
 * emulated storage, as on a phone. A plain ContentProvider answering the documents contract's URIs:
 * the host's ContentResolver calls the query form that DocumentsProvider refuses.
 */
package com.zalledex.ringtone.host;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.URLConnection;

public final class StorageDocuments extends ContentProvider {
    public static final String AUTHORITY = "com.android.externalstorage.documents";
    private static final String[] COLUMNS = {Document.COLUMN_DOCUMENT_ID, Document.COLUMN_MIME_TYPE,
            Document.COLUMN_DISPLAY_NAME, Document.COLUMN_FLAGS, Document.COLUMN_SIZE, Document.COLUMN_LAST_MODIFIED};

    /** Registers the stand-in with the host under com.android.externalstorage.documents. */
    public static StorageDocuments register() {
        ProviderInfo info = new ProviderInfo();
        info.authority = AUTHORITY;
        info.exported = true;
        info.grantUriPermissions = true;
        return Robolectric.buildContentProvider(StorageDocuments.class).create(info).get();
    }

    /** The tree URI the system folder picker answers with for a folder of the primary storage. */
    public static Uri treeUri(File folder) {
        String root = Environment.getExternalStorageDirectory().getAbsolutePath();
        String path = folder.getAbsolutePath();
        return DocumentsContract.buildTreeDocumentUri(AUTHORITY, "primary:" + (path.equals(root) ? "" : path.substring(root.length() + 1)));
    }

    private static File file(Uri uri) throws FileNotFoundException {
        String id = DocumentsContract.getDocumentId(uri);
        // a tree's documents are the tree's folder and what lies under it
        String tree = DocumentsContract.isTreeUri(uri) ? DocumentsContract.getTreeDocumentId(uri) : id;
        if (!id.equals(tree) && !id.startsWith(tree.endsWith(":") ? tree : tree + "/")) throw new SecurityException(id + " is not in " + tree);
        if (!id.startsWith("primary:")) throw new FileNotFoundException("no volume for " + id);
        return new File(Environment.getExternalStorageDirectory(), id.substring("primary:".length()));
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        File f;
        try {
            f = file(uri);
        } catch (FileNotFoundException e) {
            return null;
        }
        if (!f.exists()) return null;
        MatrixCursor c = new MatrixCursor(projection != null ? projection : COLUMNS);
        int flags = !f.canWrite() ? 0 : f.isDirectory() ? Document.FLAG_DIR_SUPPORTS_CREATE | Document.FLAG_SUPPORTS_DELETE
                : Document.FLAG_SUPPORTS_WRITE | Document.FLAG_SUPPORTS_DELETE;
        String type = f.isDirectory() ? Document.MIME_TYPE_DIR : URLConnection.guessContentTypeFromName(f.getName());
        MatrixCursor.RowBuilder row = c.newRow();
        row.add(Document.COLUMN_DOCUMENT_ID, DocumentsContract.getDocumentId(uri));
        row.add(Document.COLUMN_MIME_TYPE, type != null ? type : "application/octet-stream");
        row.add(Document.COLUMN_DISPLAY_NAME, f.getName());
        row.add(Document.COLUMN_FLAGS, flags);
        row.add(Document.COLUMN_SIZE, f.length());
        row.add(Document.COLUMN_LAST_MODIFIED, f.lastModified());
        return c;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
