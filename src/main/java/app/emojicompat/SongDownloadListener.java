/*
 * The app's success listener for a song download of MusicPlayerViewModel (kind 1): once the file
 * is written it posts TaskRunnable kind 2 to the main handler, which publishes the file and the
 * DOWNLOAD_COMPLETE status.
 */
package app.emojicompat;

import com.google.android.gms.tasks.OnSuccessListener;

import java.io.File;

import app.ringtone.player.MusicPlayerViewModel;
import app.ringtone.player.OperationState;

public final class SongDownloadListener implements OnSuccessListener<Object> {
    public final MusicPlayerViewModel viewModel;
    public final File file;
    public final OperationState state;
    public final int kind;

    public SongDownloadListener(MusicPlayerViewModel viewModel, File file, OperationState state, int kind) {
        this.viewModel = viewModel;
        this.file = file;
        this.state = state;
        this.kind = kind;
    }

    @Override
    public void onSuccess(Object snapshot) {
        viewModel.mainHandler.post(new TaskRunnable(viewModel, file, state, 2));
    }
}
