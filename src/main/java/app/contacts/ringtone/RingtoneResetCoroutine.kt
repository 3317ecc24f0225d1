/*
 * Removes a custom ringtone through the repository for the stored id, which here is a member's id
 * passed in from the dialog. Only when that call reports success does it reload the member list
 * and show a confirmation snackbar placed above the snackbarAnchor view. A failed reset shows
 * nothing.
 */
package app.contacts.ringtone

import app.media.data.resetGroupRingtone
import com.google.android.material.snackbar.Snackbar
import com.zalledex.ringtone.R
import com.zalledex.ringtone.ui.contact.GroupDetailActivity
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

/*
 * Clears the custom ringtone of one group member; on success reloads the members and
 * confirms with a snackbar.
 */
class RingtoneResetCoroutine(
    private val activity: GroupDetailActivity,
    private val groupId: Long,
    completion: Continuation<*>?,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val success = activity.repository.resetGroupRingtone(groupId, null)
        if (success) {
            activity.loadMembers()
            Snackbar.make(activity.binding.coordinator, R.string.ringtone_reset_success, Snackbar.LENGTH_SHORT)
                .setAnchorView(activity.binding.snackbarAnchor)
                .show()
        }
    }

}
