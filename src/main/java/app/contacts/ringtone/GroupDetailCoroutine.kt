package app.contacts.ringtone

import android.widget.Toast
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import app.media.data.getGroupMembers
import com.zalledex.ringtone.ui.contact.GroupDetailActivity
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import model.ContactItem

/*
 * Coroutines launched by GroupDetailActivity, selected by `variant`:
 * 0 = load the group's members, 1 = loading indicator, 2 = members combined with the
 * search query, 3 = selection mode, 4 = selected ids, otherwise = lifecycle-bound collection.
 */
class GroupDetailCoroutine(
    private val activity: GroupDetailActivity,
    completion: Continuation<*>? = null,
    private val mode: Int,
) : suspend (CoroutineScope) -> Unit {

    /**
     * Runs until the calling scope is cancelled, because each collectLatest branch suspends for as
     * long as its flow stays active.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        when (mode) {
            0 -> loadMembers()
            // collectLatest cancels an unfinished handler when a newer value arrives, so only the
            // latest state reaches the view.
            1 -> activity.loadingFlow.collectLatest(ProgressVisibilityCoroutine(activity, null, 0))
            2 -> {
                // combine emits only after both flows have produced a value, then again whenever
                // either one changes.
                // The Java SuspendLambda is the suspend (List, String) -> List function combine takes.
                @Suppress("UNCHECKED_CAST")
                val filter = ContactFilterContinuation(3, null, 0) as suspend (List<ContactItem>, String) -> List<ContactItem>
                val flow = combine(activity.membersFlow, activity.searchQuery, filter)
                flow.collectLatest(GroupDetailLambda(activity, null, 0))
            }
            3 -> activity.selectionModeFlow.collectLatest(ProgressVisibilityCoroutine(activity, null, 1))
            4 -> activity.selectedIdsFlow.collectLatest(GroupDetailLambda(activity, null, 1))
            else -> activity.repeatOnLifecycle(Lifecycle.State.STARTED, GroupDetailLambda(activity, null, 2))
        }
    }

    private suspend fun loadMembers() {
        // The finally block resets the flag, so the indicator hides even when loading fails. On
        // failure membersFlow keeps its previous value.
        activity.loadingFlow.emit(true)
        try {
            activity.membersFlow.value = activity.repository.getGroupMembers(activity.groupId)
        } catch (e: Exception) {
            Toast.makeText(activity, "Failed to load members", Toast.LENGTH_SHORT).show()
        } finally {
            activity.loadingFlow.emit(false)
        }
    }

}
