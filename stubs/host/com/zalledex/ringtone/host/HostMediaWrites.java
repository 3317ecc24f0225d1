/*
 * Stand-in for the media provider's rescan of a file written through it: when a file opened for
 * writing (ContentResolver.openFileDescriptor(uri, "w") on a MediaStore row) is closed, its row
 * is scanned again (HostMediaScanner): it takes the tags, duration and size the file now has.
 */
package com.zalledex.ringtone.host;

import android.media.MediaScannerConnection;
import android.os.ParcelFileDescriptor;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowParcelFileDescriptor;

import java.io.File;
import java.io.IOException;

@Implements(ParcelFileDescriptor.class)
public class HostMediaWrites extends ShadowParcelFileDescriptor {
    private String written;

    @Implementation
    protected static ParcelFileDescriptor open(File file, int mode) throws java.io.FileNotFoundException {
        ParcelFileDescriptor pfd = ShadowParcelFileDescriptor.open(file, mode);
        if ((mode & (ParcelFileDescriptor.MODE_WRITE_ONLY | ParcelFileDescriptor.MODE_READ_WRITE)) != 0) {
            ((HostMediaWrites) Shadow.extract(pfd)).written = file.getPath();
        }
        return pfd;
    }

    @Implementation
    @Override
    protected void __constructor__(ParcelFileDescriptor wrapped) {
        super.__constructor__(wrapped);
        if (wrapped != null) written = ((HostMediaWrites) Shadow.extract(wrapped)).written;
    }

    @Implementation
    @Override
    protected void close() throws IOException {
        super.close();
        String path = written;
        written = null;
        if (path != null) MediaScannerConnection.scanFile(RuntimeEnvironment.getApplication(), new String[]{path}, null, null);
    }
}
