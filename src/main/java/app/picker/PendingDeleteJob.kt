package app.picker

import model.ContactFilterParams
import androidx.lifecycle.deleteTrackOnStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import com.zalledex.ringtone.R

/**
 * Each field is cleared only while it still holds this id, so a newer selection made meanwhile is
 * kept.
 */
private fun clearPendingDelete(viewModel: PickerViewModel, id: Long) {
    if (viewModel.selectedDuration.value == id) {
        viewModel.selectedDuration.value = null
    }
    if (viewModel.pendingName.value == id) {
        viewModel.pendingName.value = null
    }
}

private suspend fun sendDeleteError(viewModel: PickerViewModel, e: Throwable?) {
    if (e == null) return
    // A blank or missing message falls back to the generic delete-failed text.
    viewModel.eventChannel.emit(
        ErrorEvent(
            e.message?.takeIf { it.isNotBlank() }?.let { MessageText(it) } ?: MessageResource(R.string.delete_failed)
        )
    )
}

suspend fun pendingDeleteJob(
    retry: Boolean,
    viewModel: PickerViewModel,
    item: ContactFilterParams
) {
    val id = item.id
    val repository = viewModel.repository
    // Only the retry path calls deleteTrack here. On failure it returns early, so the selection
    // stays, the repository is not reset and no success event is sent.
    if (retry) {
        val result = withContext(Dispatchers.IO) { repository.deleteTrackOnStart(item) }
        if (result.isFailure) {
            sendDeleteError(viewModel, result.exceptionOrNull())
            return
        }
        clearPendingDelete(viewModel, id)
        repository.invalidateCache()
    } else {
        clearPendingDelete(viewModel, id)
        repository.invalidateCache()
    }
    viewModel.eventChannel.emit(
        SuccessEvent(MessageResource(R.string.music_picker_delete_success))
    )
}
