/*
 * Refreshes the view model's sounds and write-permission flag by reading Settings.System.canWrite
 * and loading the list off the main thread.
 */
package app.systemsound

import android.provider.Settings
import android.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.withContext

// kind 0 is a full load with loading and error state; any other kind refreshes the sounds quietly.
class SystemSoundViewModelLoader(private val viewModel: SystemSoundViewModel, private val kind: Int) {

    suspend fun load() {
        val emojiRepository = viewModel.repository
        if (kind == 0) {
            // Loading is set and any old error is cleared before work begins.
            viewModel.mutableState.update { it.copy(isLoading = true, error = null) }
            try {
                val canWriteSettings = Settings.System.canWrite(emojiRepository.applicationContext)
                val list = withContext(Dispatchers.IO) { SystemSoundListLoader(emojiRepository).load() }
                viewModel.mutableState.update { it.copy(sounds = list, hasWritePermission = canWriteSettings, isLoading = false) }
            } catch (e: Exception) {
                Log.e("SystemSoundViewModel", "Error loading sounds", e)
                // Any exception ends loading, and its message becomes the error. That message can
                // be null, in which case no snackbar is shown.
                viewModel.mutableState.update { it.copy(isLoading = false, error = e.message) }
            }
        } else {
            // This path has no try, so an exception reaches the caller, and isLoading is left as
            // it was.
            val canWriteSettings2 = Settings.System.canWrite(emojiRepository.applicationContext)
            val list2 = withContext(Dispatchers.IO) { SystemSoundListLoader(emojiRepository).load() }
            viewModel.mutableState.update { it.copy(sounds = list2, hasWritePermission = canWriteSettings2) }
        }
    }
}
