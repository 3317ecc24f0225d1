package app.contacts.ringtone

import android.content.Context
import android.view.View
import com.zalledex.ringtone.ui.contact.GroupDetailActivity
import kotlin.coroutines.Continuation

/*
 * Reacts to a Boolean value, selected by `variant`:
 * 0 = loading indicator of GroupDetailActivity, 1 = selection mode of GroupDetailActivity.
 * (The WorkManager RescheduleReceiver branch is library code and left out.)
 */
class ProgressVisibilityCoroutine(
    private val context: Context,
    completion: Continuation<*>?,
    private val variant: Int,
) : suspend (Boolean) -> Unit {

    override suspend fun invoke(value: Boolean) {
        when (variant) {
            0 -> {
                val activity = context as GroupDetailActivity
                // GONE rather than INVISIBLE frees the indicator's layout space.
                activity.binding.progressBar.visibility = if (value) View.VISIBLE else View.GONE
            }
            1 -> {
                val activity = context as GroupDetailActivity
                // Passing the current selected ids lets the adapter show existing checks as soon
                // as selection mode turns on.
                activity.memberAdapter.setSelectionMode(value, activity.selectedIdsFlow.value)
                activity.binding.bottomActionBar.visibility = if (value) View.VISIBLE else View.GONE
            }
        }
    }

}
