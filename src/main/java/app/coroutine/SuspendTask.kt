package app.coroutine

import android.app.Dialog
import app.contacts.ringtone.ProgressCallback
import com.zalledex.ringtone.R
import com.zalledex.ringtone.ui.contact.ContactManagerActivity
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import model.ContactGroup

/*
 * Suspend blocks started from Java, selected by kind:
 * 12 = ContactManagerActivity: the ringtone goes to every member of a group that has a phone
 *      number; the progress dialog counts "n of total" and closes at the end.
 */
class SuspendTask(
    private val target: Any?,
    private val payload: Any?,
    private val value: Any?,
    private val extra: Any?,
    completion: Continuation<*>?,
    private val kind: Int,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        when (kind) {
            12 -> {
                val activity = target as ContactManagerActivity
                val group = payload as ContactGroup
                val ringtone = value as String
                val dialog = extra as Dialog
                try {
                    val count = activity.viewModel.setGroupRingtone(group.id, ringtone, ProgressCallback(1, activity, dialog))
                    activity.viewModel.showDialog(activity.getString(R.string.selected_count, count))
                } finally {
                    if (dialog.isShowing) dialog.dismiss()
                    activity.viewModel.refresh()
                }
            }
        }
    }
}
