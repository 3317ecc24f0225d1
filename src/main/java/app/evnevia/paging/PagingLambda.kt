/*
 * Handles an upstream flow error: it resets the view model's loading flag, posts an error message
 * event and emits an empty list to the collector in place of data.
 */
package app.evnevia.paging

import com.zalledex.ringtone.R
import kotlinx.coroutines.flow.FlowCollector
import app.picker.ShowErrorState as MessageEvent
import app.picker.MessageText
import app.picker.EvneViaViewModel
import app.picker.ResourceMessage as ResourceText

// Two-argument suspend lambda, told apart by kind:
// 6 emits a fallback after an upstream error.
class PagingLambda(private val target: Any?, private val kind: Int) : suspend (Any?, Any?) -> Any? {

    @Suppress("UNCHECKED_CAST")
    override suspend fun invoke(first: Any?, second: Any?): Any? {
        return when (kind) {
            6 -> {
                val viewModel = target as EvneViaViewModel
                val error = second as Throwable
                // Loading is cleared first so the failed load does not leave the loading state
                // set.
                viewModel.loading.value = false
                // A null or blank message, for example "  ", falls back to the string resource.
                val message = error.message?.takeUnless { it.isBlank() }
                val text = if (message != null) {
                    MessageText(message)
                } else {
                    ResourceText(R.string.music_picker_load_failed)
                }
                viewModel.eventChannel.tryEmit(MessageEvent(text))
                (first as FlowCollector<Any?>).emit(emptyList<Any?>())
            }
            else -> throw IllegalArgumentException("Unknown kind $kind")
        }
    }
}

