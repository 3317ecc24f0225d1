/*
 * Applies the outcome of player and download work to MusicPlayerViewModel on the main looper,
 * because callers post it to mainHandler with a kind that picks the state and the message. Kinds
 * 0, 1 and 3 pass ERROR to playbackState with a message and clear busy. Kind 2, kind 5 and any
 * other value pass ERROR to operationStatus with a download, file-creation or generic message.
 * Kind 4 passes COMPLETED and nothing else.
 */
package app.ringtone.player;

import androidx.lifecycle.MutableLiveData;

import com.zalledex.ringtone.R;

public final class DelayedErrorTask implements Runnable {

    public final int kind;
    public final MusicPlayerViewModel viewModel;

    public DelayedErrorTask(final MusicPlayerViewModel viewModel, final int kind) {
        this.kind = kind;
        this.viewModel = viewModel;
    }
    @Override
    public void run() {
        switch (kind) {
            case 0: {
                final PlaybackState error = PlaybackState.ERROR;
                MutableLiveData<PlaybackState> mutableLiveData = viewModel.playbackState;
                mutableLiveData.setValue(error);
                viewModel.messageEvents.setValue(viewModel.getApplication().getString(R.string.error_playing_song));
                // Clearing busy lets a new play request start after the failure. Kinds 1 and 3 do
                // the same but leave the player in place.
                viewModel.busy = false; // Reset busy flag
                viewModel.releasePlayer();
                if (mutableLiveData != null) {
                    // The holder receives ERROR through f, then IDLE through g once the player has
                    // been released. Kinds 1 and 3 stop at ERROR.
                    mutableLiveData.postValue(PlaybackState.IDLE);
                }
                break;
            }
            case 1: {
                final PlaybackState error = PlaybackState.ERROR;
                MutableLiveData<PlaybackState> mutableLiveData = viewModel.playbackState;
                mutableLiveData.setValue(error);
                viewModel.messageEvents.setValue(viewModel.getApplication().getString(R.string.error_fetching_url));
                viewModel.busy = false;
                break;
            }
            case 2: {
                OperationState operationError = OperationState.ERROR;
                MutableLiveData<OperationState> mutableLiveData2 = viewModel.operationStatus;
                mutableLiveData2.setValue(operationError);
                viewModel.messageEvents.setValue(viewModel.getApplication().getString(R.string.error_downloading_file));
                break;
            }
            case 3: {
                final PlaybackState error = PlaybackState.ERROR;
                final MutableLiveData<PlaybackState> mutableLiveData = viewModel.playbackState;
                mutableLiveData.setValue(error);
                viewModel.messageEvents.setValue(viewModel.getApplication().getString(R.string.error_fetching_url));
                viewModel.busy = false;
                break;
            }
            case 4: {
                // Posted by onCompletion when a track ends. It sends no message and leaves busy
                // unchanged.
                viewModel.playbackState.setValue(PlaybackState.COMPLETED);
                break;
            }
            case 5: {
                viewModel.messageEvents.setValue(viewModel.getApplication().getString(R.string.error_creating_file));
                final OperationState operationError = OperationState.ERROR;
                final MutableLiveData<OperationState> mutableLiveData2 = viewModel.operationStatus;
                mutableLiveData2.setValue(operationError);
                break;
            }
            default: {
                final OperationState operationError = OperationState.ERROR;
                final MutableLiveData<OperationState> mutableLiveData2 = viewModel.operationStatus;
                mutableLiveData2.setValue(operationError);
                viewModel.messageEvents.setValue(viewModel.getApplication().getString(R.string.error_generic_operation));
            }
        }
    }
}
