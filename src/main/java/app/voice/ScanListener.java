/*
 * Receives the media scanner's completion callback, stores the scanned Uri in slot 0 of the shared
 * array, then counts down the latch so a waiting thread can read it.
 */
package app.voice;

import android.media.MediaScannerConnection;
import android.net.Uri;

import java.util.concurrent.CountDownLatch;

public final class ScanListener implements MediaScannerConnection.OnScanCompletedListener {
	public final Uri[] outputUris;
	public final CountDownLatch latch;

	public ScanListener(Uri[] outputUris, CountDownLatch latch) {
		this.outputUris = outputUris;
		this.latch = latch;
	}

	@Override
	public final void onScanCompleted(String path, Uri uri) {
		outputUris[0] = uri;
		latch.countDown();
	}
}
