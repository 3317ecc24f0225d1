/*
 * One collector type handles four picker flows, and the kind decides how each incoming value is
 * cast and applied. Kind 0 renders state snapshots, 1 reacts to selection events, 2 maps paging
 * load states onto the spinner, empty view and retry button, and any other kind launches two jobs
 * in the given scope. A value of the wrong type for the kind throws ClassCastException. All work
 * goes through the activity's view model, adapters and binding, so collection must stop before
 * those views go away.
 */
package app.picker

import android.view.View
import android.widget.ProgressBar
import android.widget.Toast
import androidx.paging.CombinedLoadStates
import androidx.paging.LoadState
import com.zalledex.ringtone.R
import com.zalledex.ringtone.ui.picker.EvneViaActivity
import com.zalledex.ringtone.widget.fastscroller.FastScrollRecyclerView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Collector for the picker's flows; the kind selects which value type is handled.
class EvneViaStateHandler(
    val activity: EvneViaActivity,
    private val kind: Int,
) : suspend (Any?) -> Unit {
    override suspend fun invoke(value: Any?) {
        when (kind) {
            0 -> {
                val snapshot = value as PickerSnapshot
                // Snapshots that arrive while the activity suppresses updates are dropped, not
                // queued.
                if (!activity.suppressStateUpdates) {
                    snapshot.musicList.size
                    activity.renderState(snapshot)
                }
            }
            1 -> {
                val event = value as PlayResult
                // Each event sets the duration from its id or clears it. The first two cases
                // differ only in the boolean passed to setPlayingId on both adapters.
                when (event) {
                    is PlayStarted -> {
                        activity.viewModel.setDuration(event.musicId)
                        activity.musicAdapter.setPlayingId(event.musicId, true)
                        activity.contactAdapter?.setPlayingId(event.musicId, true)
                    }
                    is PausedState -> {
                        activity.viewModel.setDuration(event.musicId)
                        activity.musicAdapter.setPlayingId(event.musicId, false)
                        activity.contactAdapter?.setPlayingId(event.musicId, false)
                    }
                    is IdleState -> {
                        activity.viewModel.setDuration(null)
                        activity.musicAdapter.setPlayingId(null, false)
                        activity.contactAdapter?.setPlayingId(null, false)
                    }
                    is PlaySuccess -> {
                        // A removal updates the duration but leaves the playing id in the adapters
                        // as it was.
                        activity.viewModel.setDuration(event.musicId)
                    }
                    is ErrorState -> {
                        // Errors clear the duration and show the event's message in a short toast.
                        activity.viewModel.setDuration(null)
                        Toast.makeText(activity, event.message, Toast.LENGTH_SHORT).show()
                    }
                    else -> throw NoWhenBranchMatchedException()
                }
            }
            2 -> {
                val loadStates = value as CombinedLoadStates
                // Refresh drives the spinner, and append tells whether the end of the list has
                // been reached.
                val internalLoadState = loadStates.refresh
                val adapterLoadState = loadStates.append
                val isLoading = internalLoadState is LoadState.Loading
                (activity.binding.progressBar as ProgressBar).visibility =
                    if (isLoading) View.VISIBLE else View.GONE

                // Refresh error takes priority, then append, then prepend
                val localError =
                    loadStates.refresh as? LoadState.Error
                        ?: adapterLoadState as? LoadState.Error
                        ?: loadStates.prepend as? LoadState.Error
                // Any error hides the list and shows the empty view with the error's message,
                // falling back to a generic string, and wires the retry button.
                if (localError != null) {
                    activity.binding.emptyView.visibility = View.VISIBLE
                    (activity.binding.recyclerView as FastScrollRecyclerView).visibility = View.GONE
                    activity.binding.emptyText.text =
                        localError.error.localizedMessage ?: activity.getString(R.string.error_loading)
                    activity.binding.retryButton.visibility = View.GONE
                    activity.binding.retryButton.text = activity.getString(R.string.retry)
                    activity.binding.retryButton.visibility = View.VISIBLE
                    activity.binding.retryButton.setOnClickListener(PickerClickListener(activity, 1))
                } else {
                    // The empty message needs all three conditions: a finished refresh, an append
                    // that reached the end, and zero items in the contact adapter. For example,
                    // NotLoading, end reached and 0 items shows the no-music text.
                    val countOk = internalLoadState is LoadState.NotLoading &&
                        adapterLoadState.endOfPaginationReached &&
                        (activity.contactAdapter?.itemCount ?: 0) == 0
                    if (countOk) {
                        activity.binding.emptyView.visibility = View.VISIBLE
                        (activity.binding.recyclerView as FastScrollRecyclerView).visibility = View.GONE
                        activity.binding.emptyText.text = activity.getString(R.string.noMusic)
                        activity.binding.retryButton.visibility = View.GONE
                    } else if (!isLoading) {
                        activity.binding.emptyView.visibility = View.GONE
                        (activity.binding.recyclerView as FastScrollRecyclerView).visibility = View.VISIBLE
                    }
                }
            }
            else -> {
                val scope = value as CoroutineScope
                // Both jobs start in the supplied scope and run concurrently rather than one after
                // the other.
                scope.launch { PagingModeTask(activity, 8).run() }
                scope.launch { PagingModeTask(activity, 9).run() }
            }
        }
    }
}
