/*
 * Runs the picker's long-lived coroutine bodies, selected by an integer id. Id 0 resolves paging
 * mode once. Ids 1, 3, 5, 7, 8 and 9 collect view-model, player or adapter flows and forward each
 * value to a private helper. Ids 2, 4 and 6 run ids 1, 3 and 5 inside repeatOnLifecycle(STARTED),
 * so collection stops when the activity falls below STARTED and starts again on return. Any other
 * id runs onPagingRefresh under the same lifecycle rule. The helpers pass values to
 * EvneViaStateHandler with a kind number, to RingtoneSetterTask, to the paging adapter, or to
 * toasts.
 */
package app.picker

import android.util.Log
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import android.widget.Toast
import androidx.activity.result.IntentSenderRequest
import com.zalledex.ringtone.ui.picker.EvneViaActivity
import kotlinx.coroutines.flow.collectLatest
import androidx.paging.PagingData
import kotlinx.coroutines.CoroutineScope
import kotlin.jvm.internal.Ref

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
                // Reading the mode is kept apart from applying it so a failure in either step
                // still reaches activity.onPagingModeResolved. Paging is only enabled when the
                // read succeeds and returns true.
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
                // collectLatest cancels the handler still running for the previous state when a
                // new one arrives, so only the newest state is handled to completion.
                activity.viewModel.uiState.collectLatest { 
                    onPagingUpdate(activity, 0, it) 
                }
            }
            2 -> {
                // repeatOnLifecycle suspends until the activity is destroyed. It starts the inner
                // run each time the state reaches STARTED and cancels it when the state drops
                // below.
                activity.repeatOnLifecycle(Lifecycle.State.STARTED) {
                    PagingModeTask(activity, 1).run()
                }
            }
            3 -> {
                activity.mediaPlayerController.publicState.collectLatest { 
                    onPlayerState(activity, 1, it) 
                }
            }
            4 -> {
                activity.repeatOnLifecycle(Lifecycle.State.STARTED) {
                    PagingModeTask(activity, 3).run()
                }
            }
            5 -> {
                // Events use collect rather than collectLatest, so a newer event never cancels the
                // handling of an earlier one.
                activity.viewModel.events.collect { 
                    onPagingModeChanged(activity, 5, it) 
                }
            }
            6 -> {
                activity.repeatOnLifecycle(Lifecycle.State.STARTED) {
                    PagingModeTask(activity, 5).run()
                }
            }
            7 -> {
                // With no contactAdapter the safe calls give null, and the branch returns without
                // collecting anything.
                activity.contactAdapter?.loadStateFlow?.collectLatest { 
                    onContactUpdate(activity, 2, it) 
                }
            }
            8 -> {
                activity.viewModel.pagedSongs.collectLatest { 
                    onRingtoneUpdate(activity, 26, it) 
                }
            }
            9 -> {
                // One BooleanRef is created per run and passed with every load state, so
                // RingtoneSetterTask can carry a flag from one emission to the next.
                val lastSliceRef = kotlin.jvm.internal.Ref.BooleanRef()
                activity.contactAdapter?.loadStateFlow?.collectLatest { 
                    onContactRef(lastSliceRef, activity, it) 
                }
            }
            else -> {
                activity.repeatOnLifecycle(Lifecycle.State.STARTED) {
                    onPagingRefresh(activity, 3)
                }
            }
        }
    }
}

// The collectors above hand each value to the picker's state handler of the given kind.
private suspend fun onPagingUpdate(activity: EvneViaActivity, kind: Int, value: Any?) = EvneViaStateHandler(activity, kind).invoke(value)

private suspend fun onPlayerState(activity: EvneViaActivity, kind: Int, value: Any?) = EvneViaStateHandler(activity, kind).invoke(value)

private suspend fun onContactUpdate(activity: EvneViaActivity, kind: Int, value: Any?) = EvneViaStateHandler(activity, kind).invoke(value)

/**
 * The value handed to the handler is the repeatOnLifecycle scope itself, not a flow element.
 */
private suspend fun CoroutineScope.onPagingRefresh(activity: EvneViaActivity, kind: Int) = EvneViaStateHandler(activity, kind).invoke(this)

private suspend fun onContactRef(ref: Ref.BooleanRef, activity: EvneViaActivity, value: Any?) {
    RingtoneSetterTask(ref, activity).invoke(value)
}

// Pages of the paged list go to the paging adapter.
@Suppress("UNCHECKED_CAST")
private suspend fun onRingtoneUpdate(activity: EvneViaActivity, kind: Int, value: Any?) {
    // A value that is not PagingData throws ClassCastException at this cast.
    activity.contactAdapter?.submitData(value as PagingData<model.ContactFilterParams>)
}

// View-model events: a message is shown as a toast; a delete that needs the user's consent
// opens the system dialog, whose result comes back to EvneViaCallbacks kind 3.
private fun onPagingModeChanged(activity: EvneViaActivity, kind: Int, event: Any?) {
    // Event types other than these three are ignored.
    when (event) {
        is ShowSuccessState -> Toast.makeText(activity, activity.getString(event.result.resId), Toast.LENGTH_SHORT).show()
        is ShowErrorState -> Toast.makeText(activity, messageText(activity, event.message), Toast.LENGTH_SHORT).show()
        is DeletePermissionRequest -> activity.deleteLauncher.launch(IntentSenderRequest.Builder(event.intentSender).build())
    }
}

/**
 * TextMessage text is used as is, and ResourceMessage is resolved from resources. Any other
 * ResultChecks falls back to its toString.
 */
fun messageText(activity: EvneViaActivity, message: ResultChecks): String = when (message) {
    is TextMessage -> message.value
    is ResourceMessage -> activity.getString(message.resId)
    else -> message.toString()
}
