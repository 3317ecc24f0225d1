package app.contacts.ringtone

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.media.data.ContactRepository

class ContactViewModelFactory(
    private val application: Application,
    private val repository: ContactRepository
) : ViewModelProvider.Factory {
    
    /**
     * Only ContactRingtoneViewModel can be built; any other class throws IllegalArgumentException.
     * The isAssignableFrom check is what makes the unchecked cast hold.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return when {
            modelClass.isAssignableFrom(ContactRingtoneViewModel::class.java) -> {
                ContactRingtoneViewModel(application, repository) as T
            }
            else -> {
                // Throw an exception for truly unknown ViewModel types
                throw IllegalArgumentException("Unknown ViewModel class")
            }
        }
    }
}
