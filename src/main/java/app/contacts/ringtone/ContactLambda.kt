/*
 * Runs a suspend job chosen by mode for ContactManagerActivity: mode 1 repeats mode 0 and any
 * other mode beyond 2 repeats mode 2, each while the lifecycle is at least CREATED.
 */
package app.contacts.ringtone

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import com.zalledex.ringtone.ui.contact.ContactManagerActivity
import kotlinx.coroutines.flow.collectLatest

internal class ContactLambda(
    private val mode: Int,
    private val activity: ContactManagerActivity,
) {
    suspend operator fun invoke() {
        when (mode) {
            0 -> activity.viewModel.state.collectLatest { state ->
                if (state.contacts.isNotEmpty()) activity.contactAdapter.submitList(state.contacts)
                activity.groupAdapter.submitList(state.groups)
                activity.invalidateOptionsMenu()
            }
            1 -> activity.repeatOnLifecycle(Lifecycle.State.CREATED) { ContactLambda(activity = activity, mode = 0)() }
            2 -> activity.viewModel.events.collect(SetCompleteCollector())
            else -> activity.repeatOnLifecycle(Lifecycle.State.CREATED) { ContactLambda(activity = activity, mode = 2)() }
        }
    }
}
