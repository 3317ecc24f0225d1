package app.picker

import android.util.Log
import androidx.lifecycle.r0_2
import com.zalledex.ringtone.ui.picker.EvneViaActivity
import kotlinx.coroutines.flow.collectLatest

/**
 * Runs one of the picker's coroutine bodies, selected by [taskId].
 */
class PagingModeTask(
    val activity: EvneViaActivity,
    val taskId: Int
) {
    suspend fun run() {
        when (taskId) {
            0 -> {
                // If the mode query throws, paging stays off. onPagingModeResolved still runs on
                // that path and on both later paths.
                val isPagingEnabled = try {
                    activity.viewModel.isPagingModeEnabled()
                } catch (e: Exception) {
                    Log.e("EvneViaActivity", "Failed to determine paging mode, using default", e)
                    activity.onPagingModeResolved()
                    return
                }
                try {
                    if (isPagingEnabled) {
                        activity.enablePaging()
                    }
                    activity.onPagingModeResolved()
                } catch (e: Exception) {
                    Log.e("EvneViaActivity", "Failed to determine paging mode, using default", e)
                    activity.onPagingModeResolved()
                }
            }
            1 -> {
                // collectLatest cancels the handler still running for an older state when a newer
                // one arrives.
                activity.viewModel.uiState.collectLatest { 
                    onPagingUpdate(activity, 0, it) 
                }
            }
            2 -> {
                // Cases 2, 4 and 6 each run case 1, 3 or 5 inside r0_2.g.
                r0_2.g(activity) {
                    PagingModeTask(activity, 1).run()
                }
            }
            3 -> {
                activity.mediaPlayerController.publicState.collectLatest { 
                    onPlayerState(activity, 1, it) 
                }
            }
            4 -> {
                r0_2.g(activity) {
                    PagingModeTask(activity, 3).run()
                }
            }
            5 -> {
                // collect, not collectLatest, so every event is handled in order and a newer one
                // never cancels an older one.
                activity.viewModel.events.collect { 
                    onPagingModeChanged(activity, 5, it) 
                }
            }
            6 -> {
                r0_2.g(activity) {
                    PagingModeTask(activity, 5).run()
                }
            }
            7 -> {
                // If contactAdapter or its c is null, nothing is collected and the task returns at
                // once.
                activity.contactAdapter?.c?.collectLatest { 
                    onContactUpdate(activity, 2, it) 
                }
            }
            8 -> {
                activity.viewModel.ringtoneUpdates.collectLatest { 
                    onRingtoneUpdate(activity, 26, it) 
                }
            }
            9 -> {
                // Created once per run, so the same lastSliceRef is passed to onContactRef for
                // every emission.
                val lastSliceRef = kotlin.jvm.internal.o_2()
                activity.contactAdapter?.c?.collectLatest { 
                    onContactRef(lastSliceRef, activity, it) 
                }
            }
            else -> {
                // Any unlisted taskId, including a negative one, lands here.
                r0_2.g(activity) {
                    onPagingRefresh(activity, 3)
                }
            }
        }
    }
}
