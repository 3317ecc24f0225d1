/*
 * Creates PickerViewModel for a ViewModelProvider, passing the repository and a SavedStateHandle
 * built from the creation extras. Any other requested class throws IllegalArgumentException.
 */
package app.picker

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.createSavedStateHandle
import androidx.lifecycle.viewmodel.CreationExtras
import app.media.data.MusicRepository

class EvneViaViewModelFactory(
    val repository: MusicRepository
) : ViewModelProvider.Factory {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(
        modelClass: Class<T>,
        extras: CreationExtras
    ): T {
        // True when modelClass is PickerViewModel or one of its supertypes.
        return if (modelClass.isAssignableFrom(PickerViewModel::class.java)) {
            val savedStateHandle = extras.createSavedStateHandle()
            PickerViewModel(repository, savedStateHandle) as T
        } else {
            throw IllegalArgumentException("Unknown ViewModel class: ${modelClass.name}")
        }
    }
}
