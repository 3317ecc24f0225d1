/*
 * Re-applies saved contact ringtones through the view model's repository, then reloads tab 0 and
 * posts a snackbar with how many succeeded.
 */
package app.contacts.ringtone

import app.media.data.queryGroupContacts
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

internal class RestoreContactsJob(
    private val restored: Map<Long, String?>,
    private val viewModel: ContactRingtoneViewModel,
    completion: Continuation<*>?,
) : suspend (CoroutineScope) -> Unit {
    // Re-applies each saved ringtone and reports how many contacts were updated.
    override suspend fun invoke(scope: CoroutineScope) {
        // Counts only the entries whose call returned true: three entries with one failure post
        // "Restored 2 contacts".
        restored.count { (id, uri) ->
            viewModel.repository.queryGroupContacts(id, uri)
        }.let {
            viewModel.emitUpdate()
            viewModel.showDialog("Restored $it contacts", null, null)
        }
    }
}
