/*
 * Suspend function object for GroupDetailActivity that, by mode, shows a new member list, applies
 * a new selection set, or starts four GroupDetailCoroutine jobs in a CoroutineScope. The value
 * given to invoke is cast to the type its mode expects, so each caller must pair a mode with the
 * matching value or the cast throws ClassCastException. The member and selection branches also
 * read the activity's membersFlow, loadingFlow and selectionModeFlow, so the screen reflects those
 * flows' current values at the time the value arrives.
 */
package app.contacts.ringtone

import android.view.View
import com.zalledex.ringtone.R
import com.zalledex.ringtone.ui.contact.GroupDetailActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlin.coroutines.Continuation
import model.ContactItem

internal class GroupDetailLambda(
    private val activity: GroupDetailActivity,
    completion: Continuation<*>?,
    private val mode: Int,
) : suspend (Any?) -> Unit {
    private var pendingValue: Any? = null

    /**
     * The value is stored in pendingValue first and every branch reads it back from there.
     */
    override suspend fun invoke(value: Any?) {
        pendingValue = value
        when (mode) {
            0 -> {
                @Suppress("UNCHECKED_CAST")
                val members = pendingValue as List<ContactItem>
                activity.memberAdapter.submitList(members)
                // The subtitle count comes from membersFlow, not from the list passed in, so it
                // reflects whatever that flow holds now.
                activity.supportActionBar?.subtitle =
                    activity.getString(R.string.member_count_format, activity.membersFlow.value.size)
                // The empty view shows only when there are no members and loading has finished;
                // while loading, an empty list keeps the RecyclerView visible.
                if (members.isEmpty() && !activity.loadingFlow.value) {
                    activity.binding.emptyContainer.visibility = View.VISIBLE
                    activity.binding.rvMembers.visibility = View.GONE
                } else {
                    activity.binding.emptyContainer.visibility = View.GONE
                    activity.binding.rvMembers.visibility = View.VISIBLE
                }
            }
            1 -> {
                @Suppress("UNCHECKED_CAST")
                val selectedIds = pendingValue as Set<Long>
                val isSelectionMode = activity.selectionModeFlow.value
                activity.memberAdapter.setSelection(isSelectionMode, selectedIds)
                activity.binding.tvSelectedCount.text =
                    activity.getString(R.string.selected_count, selectedIds.size)
                // Only sizes are compared: 3 selected of 3 members shows deselect all, while 0 of
                // 0 still shows select all.
                val isAll = selectedIds.size == activity.membersFlow.value.size && selectedIds.isNotEmpty()
                activity.binding.btnSelectAll.text = if (isAll) {
                    activity.getString(R.string.deselect_all)
                } else {
                    activity.getString(R.string.contact_select_all)
                }
            }
            else -> {
                val scope = pendingValue as CoroutineScope
                // Modes 1 to 4 are launched in that order as sibling jobs of the same scope.
                scope.launch(block = GroupDetailCoroutine(activity = activity, mode = 1))
                scope.launch(block = GroupDetailCoroutine(activity = activity, mode = 2))
                scope.launch(block = GroupDetailCoroutine(activity = activity, mode = 3))
                scope.launch(block = GroupDetailCoroutine(activity = activity, mode = 4))
            }
        }
    }
}
