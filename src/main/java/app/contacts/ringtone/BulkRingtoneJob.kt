package app.contacts.ringtone

import android.app.Dialog
import app.media.data.getGroupMembers
import app.media.data.queryContacts
import com.zalledex.ringtone.R
import com.zalledex.ringtone.ui.contact.ContactManagerActivity
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import model.ContactGroup

/*
 * Suspend blocks that change the ringtone of several contacts at once, selected by kind:
 * 17 = ContactManagerActivity: the ringtone the screen was opened with goes to the selected
 *      contacts;
 * 18 = ContactManagerActivity: a group's members get the default ringtone back, with the count
 *      shown in the progress dialog.
 */
class BulkRingtoneJob(
    private val target: Any?,
    private val arg: Any?,
    private val extra: Any?,
    completion: Continuation<*>?,
    private val kind: Int,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        when (kind) {
            17 -> {
                val activity = target as ContactManagerActivity
                @Suppress("UNCHECKED_CAST")
                val ids = arg as List<Long>
                val uri = extra as String
                val viewModel = activity.viewModel
                val count = viewModel.setRingtones(ids, uri)
                viewModel.clearSelection()
                viewModel.emitUpdate()
                viewModel.showDialog(activity.getString(R.string.selected_count, count))
            }
            18 -> {
                val activity = target as ContactManagerActivity
                val group = arg as ContactGroup
                val dialog = extra as Dialog
                val repository = activity.viewModel.repository
                try {
                    val ids = withContext(Dispatchers.IO) { repository.getGroupMembers(group.id).map { it.id } }
                    repository.queryContacts(ids, null, ProgressCallback(0, activity, dialog))
                    activity.viewModel.showDialog(activity.getString(R.string.ringtone_reset_success))
                } finally {
                    if (dialog.isShowing) dialog.dismiss()
                    activity.viewModel.refresh()
                }
            }
        }
    }
}
