/*
 * Reacts to a MusicPlayerFragment's view model, with the mode picking which stream the instance
 * watches. Mode 0 follows the current index: when it equals the fragment's position it registers
 * two more observers, modes 1 and 2, for playback state and operation status; otherwise it resets
 * the row to IDLE and clears the operation display. Modes 1 and 2 forward changes only while the
 * current index still equals the fragment's position.
 */
package app.ringtone.player;

import app.coroutine.DispatchRunnable;

import androidx.lifecycle.Observer;

public final class PlaybackObserver implements Observer {

    public final MusicPlayerFragment host;
    public final int mode;
    private PlaybackObserver stateObserver;
    private PlaybackObserver operationObserver;

    public PlaybackObserver(MusicPlayerFragment host, int mode) {
        this.mode = mode;
        this.host = host;
    }

    @Override
    public void onChanged(Object t) {
        switch (mode) {
            case 0:
                Integer newIndex = (Integer) t;
                MusicPlayerFragment f = host;
                if (newIndex != null && newIndex == f.position) {
                    if (stateObserver != null) {
                        f.viewModel.playbackStateForCurrentIndex.removeObserver(stateObserver);
                    }
                    if (operationObserver != null) {
                        f.viewModel.operationStatusForCurrentIndex.removeObserver(operationObserver);
                    }
                    stateObserver = new PlaybackObserver(f, 1);
                    operationObserver = new PlaybackObserver(f, 2);
                    f.viewModel.playbackStateForCurrentIndex.observe(f.getViewLifecycleOwner(),
                            stateObserver);
                    f.viewModel.operationStatusForCurrentIndex.observe(f.getViewLifecycleOwner(),
                            operationObserver);
                } else {
                    // The reset is posted to rowView only while the fragment is attached and its
                    // views exist, so a detached page is not updated.
                    if (f.isAdded() && f.getView() != null && f.rowView != null && f.statusView != null) {
                        f.rowView.post(new DispatchRunnable(13, f, PlaybackState.IDLE));
                    }
                    f.updateOperationState(OperationState.NONE, null);
                }
                return;

            case 1:
                PlaybackState newState = (PlaybackState) t;
                MusicPlayerFragment f0 = host;
                Integer currentObservedIndex = f0.viewModel.currentIndexView.getValue();
                // Updates arriving after the index moved to another page, or carrying a null
                // state, are dropped.
                if (currentObservedIndex == null || currentObservedIndex != f0.position
                        || newState == null) return;
                if (!f0.isAdded() || f0.getView() == null
                        || f0.rowView == null || f0.statusView == null) return;
                f0.rowView.post(new DispatchRunnable(13, f0, newState));
                return;

            default:
                OperationState op = (OperationState) t;
                MusicPlayerFragment f1 = host;
                Integer ci = f1.viewModel.currentIndexView.getValue();
                OperationState operationState = op;
                if (ci != null && ci == f1.position) {
                    // Only a completed download carries the latest message event; every other
                    // state is shown without one.
                    String message = (operationState == OperationState.DOWNLOAD_COMPLETE)
                            ? f1.viewModel.messageEventsView.getValue()
                            : null;
                    f1.updateOperationState(operationState, message);
                }
        }
    }
}
