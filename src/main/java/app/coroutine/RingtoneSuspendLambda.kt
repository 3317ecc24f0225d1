package app.coroutine

import com.zalledex.ringtone.ui.contact.GroupDetailActivity
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

/*
 * Suspend blocks started from Java, selected by kind:
 * 21 = GroupDetailActivity "set for all": the given member ids become the selection and the
 * ringtone picker opens for them.
 */
class RingtoneSuspendLambda(
    private val target: Any?,
    private val arg: Any?,
    completion: Continuation<*>?,
    private val kind: Int,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        when (kind) {
            21 -> {
                val activity = target as GroupDetailActivity
                @Suppress("UNCHECKED_CAST")
                activity.selectedMembers = arg as List<Long>
                activity.setAllRingtones = false
                activity.launchRingtonePicker(null)
            }
        }
    }
}
