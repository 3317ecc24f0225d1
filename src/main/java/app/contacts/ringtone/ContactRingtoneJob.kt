package app.contacts.ringtone

import app.media.data.queryGroupContacts
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

/*
 * Sets (or with a null ringtone resets) one contact's ringtone from the contact manager (kind 0),
 * then reloads the contacts and confirms with a snackbar.
 */
class ContactRingtoneJob(
    private val viewModel: ContactRingtoneViewModel,
    private val contactId: Long,
    private val ringtoneUri: String?,
    completion: Continuation<*>?,
    private val kind: Int,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val app = viewModel.getApplication<android.app.Application>()
        if (viewModel.repository.queryGroupContacts(contactId, ringtoneUri)) {
            viewModel.emitUpdate()
            viewModel.showDialog(
                app.getString(if (ringtoneUri == null) com.zalledex.ringtone.R.string.ringtone_reset_success else com.zalledex.ringtone.R.string.custom_ringtone_set)
            )
        } else {
            viewModel.showDialog(app.getString(com.zalledex.ringtone.R.string.failure_contact_ringtone))
        }
    }
}
