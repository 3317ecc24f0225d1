/*
 * Stand-in for Firebase Storage (com.google.firebase.storage.StorageReference): a path below the
 * local ringtone server (see FirebaseStorage). getDownloadUrl answers the object's http URL;
 * getFile copies the object into a local file on a background thread.
 */
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;

public class StorageReference {
    private final String path;

    StorageReference(String path) {
        this.path = path;
    }

    public StorageReference child(String pathString) {
        String p = pathString == null ? "" : pathString;
        while (p.startsWith("/")) {
            p = p.substring(1);
        }
        return new StorageReference(path.isEmpty() ? p : path + "/" + p);
    }

    public String getPath() {
        return "/" + path;
    }

    public String getName() {
        int slash = path.lastIndexOf('/');
        return slash >= 0 ? path.substring(slash + 1) : path;
    }

    public Task<Uri> getDownloadUrl() {
        String base = FirebaseStorage.serverUrl();
        while (base.endsWith("/")) {
            base = base.substring(0, base.length() - 1);
        }
        return Tasks.forResult(Uri.parse(base + "/" + Uri.encode(path, "/")));
    }

    public FileDownloadTask getFile(File destinationFile) {
        return new FileDownloadTask(this, Uri.fromFile(destinationFile));
    }

    public FileDownloadTask getFile(Uri destinationUri) {
        return new FileDownloadTask(this, destinationUri);
    }

    @Override
    public String toString() {
        return "gs://local/" + path;
    }
}
