package app.contacts.ringtone

import android.content.Context
import android.view.View
import androidx.work.impl.background.systemalarm.RescheduleReceiver
import com.zalledex.ringtone.ui.contact.GroupDetailActivity
import kotlin.coroutines.Continuation
import work.ComponentEnabler

/*
 * Reacts to a Boolean value, selected by `variant`:
 * 0 = loading indicator of GroupDetailActivity, 1 = selection mode of GroupDetailActivity,
 * otherwise = enables or disables RescheduleReceiver.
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
                activity.binding.progressIndicator.visibility = if (value) View.VISIBLE else View.GONE
            }
            1 -> {
                val activity = context as GroupDetailActivity
                // Passing the current selected ids lets the adapter show existing checks as soon
                // as selection mode turns on.
                activity.adapter.setSelectionMode(value, activity.selectedIdsFlow.value)
                activity.binding.selectionBar.visibility = if (value) View.VISIBLE else View.GONE
            }
            else -> {
                // true enables the RescheduleReceiver component and false disables it.
                ComponentEnabler.setEnabled(context, RescheduleReceiver::class.java, value)
            }
        }
    }

}
