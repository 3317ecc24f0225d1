/*
 * Routes each click on ContactManagerActivity's controls to one of five actions, chosen by the
 * variant fixed at construction, so one listener class serves several views. Selection changes go
 * through the view model's UI state. Ringtone assignment either starts a bulk job at once or
 * records the chosen contacts on the activity before asking for a ringtone source.
 */
package app.contacts.ringtone

import android.content.Intent
import android.provider.ContactsContract
import android.view.View
import android.widget.Toast
import app.permission.PermissionType
import androidx.lifecycle.lifecycleScope
import com.zalledex.ringtone.R
import com.zalledex.ringtone.ui.contact.ContactManagerActivity
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/*
 * Click handlers of ContactManagerActivity, selected by `variant`:
 * 0 = create a contact, 1 = request the contacts permission, 2 = toggle select-all,
 * 3 = set a ringtone for the selected contacts, otherwise = go back.
 */
class ContactManagerClickListener(
    private val activity: ContactManagerActivity,
    private val variant: Int,
) : View.OnClickListener {

    override fun onClick(view: View) {
        when (variant) {
            0 -> createContact()
            1 -> activity.permissionHelper.requestPermission(PermissionType.CONTACTS)
            2 -> toggleSelectAll()
            3 -> applyToSelection()
            else -> activity.onBackPressedDispatcher.onBackPressed()
        }
    }

    private fun createContact() {
        // ACTION_INSERT on the contacts URI opens a contacts app's new-contact screen; when no app
        // can handle it, startActivity throws and a toast is shown instead of crashing.
        val intent = Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI)
        try {
            activity.startActivity(intent)
        } catch (e: Exception) {
            Toast.makeText(activity, R.string.error_app_internal, Toast.LENGTH_SHORT).show()
        }
    }

    private fun toggleSelectAll() {
        activity.viewModel.uiState.update { state ->
            val selected = state.selectedContactIds
            // Select-all toggles by count alone: with 3 visible contacts, 3 selected clears the
            // selection, while 2 selected selects all 3; an empty list with nothing selected stays
            // empty.
            if (selected.isNotEmpty() && selected.size == state.visibleContacts().size) {
                state.copy(selectedContactIds = emptySet())
            } else {
                state.copy(selectedContactIds = state.visibleContacts().map { it.id }.toSet())
            }
        }
    }

    // Applies the preset ringtone right away; without one, asks for a ringtone source first.
    private fun applyToSelection() {
        val selected = activity.viewModel.state.value.selectedContactIds.toList()
        // With nothing selected there is nothing to apply, so the click is ignored.
        if (selected.isEmpty()) return
        val ringtoneUri = activity.ringtoneUri
        if (ringtoneUri != null) {
            val contactIds = activity.viewModel.state.value.selectedContactIds.toList()
            if (contactIds.isNotEmpty()) {
                activity.lifecycleScope.launch(block = BulkRingtoneJob(activity, contactIds, ringtoneUri, null, 17))
            }
        } else {
            activity.contacts = selected
            activity.pendingTarget = null
            activity.chooseRingtoneSource(null)
        }
    }
}
