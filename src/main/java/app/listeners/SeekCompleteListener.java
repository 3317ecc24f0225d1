/*
 * Finishes a preview's pending seek: when MediaPlayer reports the seek complete, it sets done[0]
 * under the shared lock and then runs the PreviewStartTask. Mode 0 and every other mode take the
 * same steps through different code paths.
 */
package app.listeners;

import android.media.MediaPlayer;

public final class SeekCompleteListener implements MediaPlayer.OnSeekCompleteListener {
    public final int mode;
    public final Object lock;
    public final boolean[] done;
    public final PreviewStartTask callback;

    public SeekCompleteListener(Object lock, boolean[] done, PreviewStartTask previewStartTask, int i) {
        this.mode = i;
        this.lock = lock;
        this.done = done;
        this.callback = previewStartTask;
    }

    @Override // android.media.MediaPlayer.OnSeekCompleteListener
    public final void onSeekComplete(MediaPlayer mediaPlayer) {
        switch (this.mode) {
            case 0:
                completeSeek(mediaPlayer);
                return;
            default:
                Object lock = this.lock;
                boolean[] done = this.done;
                PreviewStartTask previewStartTask = this.callback;
                // The flag is written before the task runs, so anything reading it under the same
                // lock sees the seek as finished once the task starts.
                synchronized (lock) {
                    done[0] = true;
                }
                previewStartTask.run();
                return;
        }
    }

    private final void completeSeek(MediaPlayer mediaPlayer) {
        Object lock = this.lock;
        boolean[] done = this.done;
        PreviewStartTask previewStartTask = this.callback;
        // Same as the default branch: set the flag under the lock, then run the task.
        synchronized (lock) {
            done[0] = true;
        }
        previewStartTask.run();
    }
}
