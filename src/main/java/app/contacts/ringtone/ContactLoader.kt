/*
 * Loads contacts and groups from the view model's repository into its shared ui state. Each call
 * sets isLoading and clears errorMessage first, then stores either the result or a failure
 * message. Both loaders write the same isLoading flag, so if they overlap, the first to finish
 * clears it while the other is still running.
 */
package app.contacts.ringtone

import android.util.Log
import app.media.data.getAllContacts
import app.media.data.getAllGroups
import kotlinx.coroutines.flow.update

/**
 * Contact and group loading delegated from ContactRingtoneViewModel.
 */
class ContactLoader(private val viewModel: ContactRingtoneViewModel) {

    private val _uiState get() = viewModel.uiState

    internal suspend fun loadContacts() {
        _uiState.update { it.copy(isLoading = true, errorMessage = null) }
        try {
            val contacts = viewModel.repository.getAllContacts()
            _uiState.update { it.copy(isLoading = false, contacts = contacts) }
        } catch (e: Exception) {
            Log.e("ContactManagerViewModel", "Error loading contacts", e)
            // On failure, any contacts loaded earlier stay in state; only the flag and the message
            // change.
            _uiState.update { it.copy(isLoading = false, errorMessage = "Failed to load contacts: ${e.message}") }
        }
    }

    internal suspend fun loadGroups() {
        _uiState.update { it.copy(isLoading = true, errorMessage = null) }
        try {
            val groups = viewModel.repository.getAllGroups()
            _uiState.update { it.copy(isLoading = false, groups = groups) }
        } catch (e: Exception) {
            Log.e("ContactManagerViewModel", "Error loading groups", e)
            _uiState.update { it.copy(isLoading = false, errorMessage = "Failed to load groups: ${e.message}") }
        }
    }

}
