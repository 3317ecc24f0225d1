/*
 * Chooses which delete confirmation to show for a track: the plain delete dialog, or a warning
 * that lists the contacts EvneViaActivity.findBoundContacts returns for the model. It checks both
 * contacts permissions, loads device contacts on the IO dispatcher, and matches them on the
 * Default dispatcher. It falls back to the plain dialog when permission is missing, when there are
 * no contacts, when none match, or when an exception is thrown. The dialogs are shown after each
 * withContext block returns, so they run in the caller's context.
 */
package app.picker

import android.Manifest
import android.content.pm.PackageManager
import android.util.Log
import androidx.core.content.ContextCompat
import app.media.data.ContactRepository
import app.media.data.loadContacts
import model.ContactFilterParams
import com.zalledex.ringtone.ui.picker.EvneViaActivity
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ConfirmDeleteTask(
    val activity: EvneViaActivity,
    val contactsModel: ContactFilterParams
) {
    /**
     * Every path, including a thrown exception other than cancellation, ends by showing exactly one of the two dialogs.
     */
    suspend fun run() {
        try {
            val hasReadContacts = ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED
            val hasWriteContacts = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_CONTACTS) == PackageManager.PERMISSION_GRANTED
            
            // Without full contacts access the contacts cannot be checked, so go straight to the delete dialog.
            if (!hasReadContacts || !hasWriteContacts) {
                EvneViaActivity.showDeleteMusicDialog(activity, contactsModel)
                return
            }
            
            val contactRepository = ContactRepository(activity)
            // Loading contacts moves off the caller's thread onto IO, and the coroutine resumes in
            // the caller's context once the list is back.
            val deviceContacts = withContext(Dispatchers.IO) {
                contactRepository.loadContacts()
            }
            
            // With no contacts there is nothing to match, so the matching step is skipped.
            if (deviceContacts.isEmpty()) {
                EvneViaActivity.showDeleteMusicDialog(activity, contactsModel)
                return
            }
            
            // Matching is pure computation over the loaded list, so it runs on Default rather than
            // IO.
            val boundContacts = withContext(Dispatchers.Default) {
                EvneViaActivity.findBoundContacts(
                    deviceContacts,
                    contactsModel
                )
            }
            
            if (boundContacts.isEmpty()) {
                EvneViaActivity.showDeleteMusicDialog(activity, contactsModel)
                return
            }
            
            EvneViaActivity.showContactsDeleteWarning(activity, contactsModel, boundContacts)
        } catch (e: Exception) {
            // Cancellation is rethrown so a cancelled task ends quietly instead of still opening a
            // dialog.
            if (e is CancellationException) throw e
            Log.e("EvneViaActivity", "Error in confirmDelete", e)
            EvneViaActivity.showDeleteMusicDialog(activity, contactsModel)
        }
    }
}
