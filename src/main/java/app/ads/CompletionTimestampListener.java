/*
 * Each time a MediaPlayer finishes, logs the callback and then records the current wall-clock time
 * in SeekTestState.endMillis, which the seek test waits for.
 */
package app.ads;

import android.media.MediaPlayer;
import android.util.Log;

public final class CompletionTimestampListener implements MediaPlayer.OnCompletionListener {
    @Override // android.media.MediaPlayer.OnCompletionListener
    public final synchronized void onCompletion(MediaPlayer mediaPlayer) {
        Log.i("Ringdroid", "Got callback");
        SeekTestState.endMillis = System.currentTimeMillis();
    }
}
