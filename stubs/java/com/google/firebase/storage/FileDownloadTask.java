/*
 * Stand-in for Firebase Storage (com.google.firebase.storage.FileDownloadTask): copies the object
 * from the local ringtone server into a file: Uri on a background thread and reports success or
 * failure to its listeners on the main thread.
 */
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Unlike Firebase Storage, where the download task is itself a Task that can be paused or
 * cancelled, this stub is a plain object whose worker starts in the constructor, cannot be
 * stopped, and reports no progress.
 */
public class FileDownloadTask {
    private final TaskCompletionSource<TaskSnapshot> source = new TaskCompletionSource<>();

    FileDownloadTask(StorageReference reference, Uri destination) {
        Thread worker = new Thread(() -> {
            try {
                Uri url = awaitTask(reference.getDownloadUrl());
                HttpURLConnection connection = (HttpURLConnection) new URL(url.toString()).openConnection();
                connection.setConnectTimeout(8000);
                connection.setReadTimeout(20000);
                int code = connection.getResponseCode();
                if (code / 100 != 2) {
                    throw new IOException("HTTP " + code + " for " + url);
                }
                long total = 0;
                try (InputStream in = connection.getInputStream();
                     OutputStream out = new FileOutputStream(new File(destination.getPath()))) {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                        total += n;
                    }
                }
                source.setResult(new TaskSnapshot(total));
            } catch (Exception e) {
                source.setException(e);
            }
        }, "FileDownloadTask");
        worker.setDaemon(true);
        worker.start();
    }

    private static <T> T awaitTask(Task<T> task) throws Exception {
        return com.google.android.gms.tasks.Tasks.await(task);
    }

    public Task<TaskSnapshot> getTask() {
        return source.getTask();
    }

    public FileDownloadTask addOnSuccessListener(OnSuccessListener<? super TaskSnapshot> listener) {
        source.getTask().addOnSuccessListener(listener);
        return this;
    }

    public FileDownloadTask addOnFailureListener(OnFailureListener listener) {
        source.getTask().addOnFailureListener(listener);
        return this;
    }

    public FileDownloadTask addOnCompleteListener(OnCompleteListener<TaskSnapshot> listener) {
        source.getTask().addOnCompleteListener(listener);
        return this;
    }

    public boolean isComplete() {
        return source.getTask().isComplete();
    }

    public boolean isSuccessful() {
        return source.getTask().isSuccessful();
    }

    public Exception getException() {
        return source.getTask().getException();
    }

    public class TaskSnapshot {
        private final long bytes;

        TaskSnapshot(long bytes) {
            this.bytes = bytes;
        }

        public long getBytesTransferred() {
            return bytes;
        }

        /**
         * Unlike Firebase, which reports the object's full size, this stub returns the bytes
         * copied, which are known only once the copy has finished.
         */
        public long getTotalByteCount() {
            return bytes;
        }
    }
}
