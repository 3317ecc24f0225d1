/*
 * The app's success listener for a song's stream URL in MusicPlayerViewModel (kind 1): hands the
 * URL to the view model's worker, which builds and prepares the MediaPlayer (DispatchRunnable
 * kind 10).
 */
package app.coroutine;

import android.net.Uri;

import com.google.android.gms.tasks.OnSuccessListener;

import app.ringtone.player.MusicPlayerViewModel;

public final class StreamUrlListener implements OnSuccessListener<Uri> {
    public final MusicPlayerViewModel viewModel;
    public final int kind;

    public StreamUrlListener(MusicPlayerViewModel viewModel, int kind) {
        this.viewModel = viewModel;
        this.kind = kind;
    }

    @Override
    public void onSuccess(Uri uri) {
        viewModel.executor.submit(new DispatchRunnable(10, viewModel, uri));
    }
}
