/*
 * Stand-in for the phone's shared storage layout: the host keeps the public folders
 * (getExternalStoragePublicDirectory: Music, Ringtones, Download...) in a folder apart from the storage
 * root (getExternalStorageDirectory, MediaStore's root); on a phone they are folders of that root, so
 * here too, and a file browser or folder picker sees one tree.
 */
package com.zalledex.ringtone.host;

import android.os.Environment;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

@Implements(Environment.class)
public class SharedStorage extends ShadowEnvironment {
    @Implementation
    protected static File getExternalStoragePublicDirectory(String type) {
        File dir = type == null ? getExternalStorageDirectory() : new File(getExternalStorageDirectory(), type);
        dir.mkdirs(); // a phone has its standard folders
        return dir;
    }
}
