/*
 * Each time a MediaPlayer finishes, logs the callback and then records the current wall-clock time
 * in the shared CompletionTimestamp.time.
 */
package app.ads;

import android.media.MediaPlayer;
import android.util.Log;

public final class CompletionTimestampListener implements MediaPlayer.OnCompletionListener {
    @Override // android.media.MediaPlayer.OnCompletionListener
    public final synchronized void onCompletion(MediaPlayer mediaPlayer) {
        Log.i("Ringdroid", "Got callback");
        CompletionTimestamp.time = System.currentTimeMillis();
    }
}
