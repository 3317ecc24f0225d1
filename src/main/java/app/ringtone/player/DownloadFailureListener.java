/*
 * Handles a failed storage task for MusicPlayerViewModel: it logs the exception and posts a
 * DelayedErrorTask to mainHandler, so the view model's state changes on the main looper.
 */
package app.ringtone.player;

import android.os.Handler;
import android.util.Log;

import com.google.android.gms.tasks.OnFailureListener;

public final class DownloadFailureListener implements OnFailureListener {

    public final MusicPlayerViewModel viewModel;
    public final int kind;

    public DownloadFailureListener(final MusicPlayerViewModel viewModel, final int kind) {
        this.kind = kind;
        this.viewModel = viewModel;
    }

    @Override
    public final void onFailure(Exception exception) {
        // Kind 0 is a failed download URL lookup and maps to task kind 3, which reports a playback
        // error and clears busy. Any other kind is a failed download and maps to task kind 2,
        // which reports an operation error.
        switch (kind) {
            case 0: {
                final MusicPlayerViewModel viewModel = this.viewModel;
                Log.e("MusicPlayerViewModel", "Failed to get download URL", exception);
                viewModel.mainHandler.post(new DelayedErrorTask(viewModel, 3));
                break;
            }
            default: {
                Log.e("MusicPlayerViewModel", "Download failed", exception);
                MusicPlayerViewModel musicPlayerViewModel = viewModel;
                Handler handler = musicPlayerViewModel.mainHandler;
                handler.post(new DelayedErrorTask(viewModel, 2));
            }
        }
    }
}
