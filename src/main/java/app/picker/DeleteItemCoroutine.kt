/*
 * Deletes one track through the view model's repository on the IO dispatcher and reports the
 * outcome as events on the view model's event channel. The loading flag is raised before the call
 * and lowered after whichever branch runs. On success, selection values still holding the deleted
 * id are cleared and the repository cache is invalidated. On a permission failure, the item and
 * its recoverable flag go into savedState before the permission request event is emitted.
 */
package app.picker

import com.zalledex.ringtone.R
import com.zalledex.ringtone.data.repository.DeletePermissionException
import model.ContactFilterParams
import androidx.lifecycle.deleteTrackOnStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class DeleteItemCoroutine(
    private val viewModel: PickerViewModel,
    private val song: ContactFilterParams
) {

    suspend fun run() {
        viewModel.loading.value = true

        // withContext returns the repository's Result, so fold runs back on the caller's
        // dispatcher, where the view model state is written.
        withContext(Dispatchers.IO) { viewModel.repository.deleteTrackOnStart(song) }.fold(
            onSuccess = { deleted ->
                // Clear state that still refers to the deleted item
                if (viewModel.selectedDuration.value == song.id) {
                    viewModel.selectedDuration.value = null
                }
                if (viewModel.pendingName.value == song.id) {
                    viewModel.pendingName.value = null
                }
                viewModel.repository.invalidateCache()
                    viewModel.eventChannel.emit(
                        MessageEvent(ResourceMessage(R.string.music_picker_delete_success))
                    )
            },
            onFailure = { error ->
                when (error) {
                    is DeletePermissionException -> {
                        // These keys are stored before the event is emitted, so whatever handles
                        // the request can read them back.
                        viewModel.savedState["pending_delete_item"] = song
                        viewModel.savedState["pending_delete_retry"] = error.recoverable

                        viewModel.eventChannel.emit(PermissionRequest(error.intentSender,
                            song,
                            error.recoverable))
                    }

                    else -> {
                        // A null or blank exception message falls back to the generic
                        // delete_failed string.
                        val msg = if (error.message.isNullOrBlank()) {
                            ResourceMessage(R.string.delete_failed)
                        } else {
                            TextMessage(error.message!!)
                        }
                        viewModel.eventChannel.emit(ErrorEvent(msg))
                    }
                }
            }
        )

        viewModel.loading.value = false
    }

}
