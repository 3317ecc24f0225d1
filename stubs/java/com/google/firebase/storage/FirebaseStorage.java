/*
 * Stand-in for Firebase Storage (com.google.firebase.storage.FirebaseStorage), which is not served
 * here. Objects are read from the local ringtone server: an object path "a/b.mp3" is the URL
 * serverUrl() + "/a/b.mp3". The server is the app's own setting, the one its category list is read
 * from (CategoryLoadTask): default prefs "ringtone_server_url", by default the app's
 * ringtone_server_url string; the launcher and the tests point it at their local server.
 */
package com.google.firebase.storage;

import android.app.ActivityThread;
import android.app.Application;
import android.preference.PreferenceManager;

public class FirebaseStorage {
    private static final FirebaseStorage INSTANCE = new FirebaseStorage();

    public static FirebaseStorage getInstance() {
        return INSTANCE;
    }

    static String serverUrl() {
        Application app = ActivityThread.currentApplication();
        String fallback = app.getString(app.getResources().getIdentifier("ringtone_server_url", "string", app.getPackageName()));
        return PreferenceManager.getDefaultSharedPreferences(app).getString("ringtone_server_url", fallback);
    }

    public StorageReference getReference() {
        return new StorageReference("");
    }

    public StorageReference getReference(String path) {
        return getReference().child(path);
    }
}
