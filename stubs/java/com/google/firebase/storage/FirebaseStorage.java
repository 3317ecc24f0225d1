/*
 * Stand-in for Firebase Storage (com.google.firebase.storage.FirebaseStorage), which is not served
 * here. Objects are read from the local ringtone server: an object path "a/b.mp3" is the URL
 * serverUrl + "/a/b.mp3". serverUrl comes from the system property "app.ringtone.server"
 * (default http://127.0.0.1:8080) and may be set by the launcher or a test.
 */
package com.google.firebase.storage;

public class FirebaseStorage {
    public static volatile String serverUrl = System.getProperty("app.ringtone.server", "http://127.0.0.1:8080");
    private static final FirebaseStorage INSTANCE = new FirebaseStorage();

    public static FirebaseStorage getInstance() {
        return INSTANCE;
    }

    public StorageReference getReference() {
        return new StorageReference("");
    }

    public StorageReference getReference(String path) {
        return getReference().child(path);
    }
}
