package app.evnevia.paging

import android.os.Build
import android.util.Log
import androidx.paging.PageFetcher
import androidx.paging.PageFetcherSnapshot
import androidx.paging.PagingData
import androidx.paging.PagingState
import com.zalledex.ringtone.R
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.FlowCollector
import evnevia.MessageEvent
import evnevia.MessageText
import evnevia.EvneViaViewModel
import evnevia.ResourceText

// Two-argument suspend lambdas, told apart by kind:
// 0 emits the transformed value, 1 and 2 emit the combined values,
// 3 to 5 build the pager's generations and paging data,
// 6 and 7 emit a fallback after an upstream error.
class PagingLambda(private val target: Any?, private val kind: Int) : suspend (Any?, Any?) -> Any? {

    /**
     * Wraps a one-argument transform as kind 0, which emits the transform of the second argument
     * to the collector in the first.
     */
    constructor(transform: suspend (Any?) -> Any?) : this(transform, 0)

    @Suppress("UNCHECKED_CAST")
    override suspend fun invoke(first: Any?, second: Any?): Any? {
        return when (kind) {
            0 -> {
                val transform = target as suspend (Any?) -> Any?
                (first as FlowCollector<Any?>).emit(transform(second))
            }
            1 -> {
                // The second argument holds the latest upstream values. Kind 1 reads four of them
                // and kind 2 reads two.
                val values = second as Array<*>
                val combine = target as suspend (Any?, Any?, Any?, Any?) -> Any?
                val combined = combine(values[0], values[1], values[2], values[3])
                (first as FlowCollector<Any?>).emit(combined)
            }
            2 -> {
                val values = second as Array<*>
                val combine = target as suspend (Any?, Any?) -> Any?
                val combined = combine(values[0], values[1])
                (first as FlowCollector<Any?>).emit(combined)
            }
            3 -> {
                (first as FlowCollector<Any?>).emit(p1.d0_2(target as n1.a_2, second as PagingData<Any>))
            }
            4 -> {
                val fetcher = target as PageFetcher<Any, Any>
                // This is null for the first generation. There is then no previous state, so the
                // refresh key stays null and nothing is cancelled.
                val previousGeneration = first as PageFetcher.GenerationInfo<Any, Any>?
                val pagingSource = fetcher.generateNewPagingSource(previousGeneration?.snapshot?.pagingSource)
                var previousState: PagingState<Any, Any>? = previousGeneration?.snapshot?.currentPagingState()
                // Fall back to the previous generation's state when the snapshot has no pages yet.
                if (previousState?.pages.isNullOrEmpty() && previousGeneration != null) {
                    val cachedState = previousGeneration.state
                    if (cachedState != null && cachedState.pages.isNotEmpty()) {
                        previousState = cachedState
                    }
                }
                // Keep an anchor position that the previous generation already had.
                if (previousState?.anchorPosition == null && previousGeneration?.state?.anchorPosition != null) {
                    // This swaps in the previous generation's stored state, even over a state that
                    // has pages, so an earlier anchor is not lost.
                    previousState = previousGeneration.state
                }
                // Without any previous state, the new snapshot is given a null refresh key.
                val refreshKey = if (previousState == null) {
                    null
                } else {
                    pagingSource.getRefreshKey(previousState).also {
                        // Logs only when the "Paging" tag is enabled at debug level.
                        if (Build.ID != null && Log.isLoggable("Paging", Log.DEBUG)) {
                            Log.d("Paging", "Refresh key $it returned from PagingSource $pagingSource", null)
                        }
                    }
                }
                // The old generation's event job and its own job are both cancelled before the new
                // snapshot is built, so the old generation stops emitting.
                if (previousGeneration != null) {
                    previousGeneration.snapshot.pageEventChannelFlowJob.cancel()
                }
                if (previousGeneration != null) {
                    previousGeneration.job.cancel()
                }
                val snapshot = PageFetcherSnapshot(
                    refreshKey,
                    pagingSource,
                    fetcher.config,
                    fetcher.retryEvents.n as WrappedFlow,
                    previousState,
                    fetcher::refresh
                )
                // The chosen state is stored with the new generation so the next generation can
                // fall back to it. Each generation gets a fresh Job.
                PageFetcher.GenerationInfo(snapshot, previousState, Job())
            }
            5 -> {
                val fetcher = target as PageFetcher<Any, Any>
                val generation = second as PageFetcher.GenerationInfo<Any, Any>
                val pageEvents = b8.w_2(generation.snapshot.pageEventFlow, b8.s1_2(2, null, 2), 4)
                val retryEvents = fetcher.retryEvents
                val uiReceiver = a2.a_2()
                uiReceiver.n = fetcher
                uiReceiver.m = retryEvents
                val hintReceiver = t5.c_2(generation.snapshot, 20)
                val pagingData = PagingData(pageEvents, uiReceiver, hintReceiver, p1.f1_2.m)
                (first as FlowCollector<Any?>).emit(pagingData)
            }
            6 -> {
                val viewModel = target as EvneViaViewModel
                val error = second as Throwable
                // Loading is cleared before the error is reported, so a failed load does not leave
                // the loading flag set.
                viewModel.loading.value = false
                // A null or blank message falls back to the resource string.
                val message = error.message?.takeUnless { it.isBlank() }
                val text = if (message != null) {
                    MessageText(message)
                } else {
                    ResourceText(R.string.music_picker_load_failed)
                }
                viewModel.events.e(MessageEvent(text))
                (first as FlowCollector<Any?>).emit(emptyList<Any?>())
            }
            else -> {
                // Every kind other than 0 to 6 takes this branch. It logs the error and emits
                // fallback session data in its place.
                val error = second as Throwable
                val fallbackSession = (target as v5.y0_2).b.a(null)
                val sessionData = v5.g0_2(fallbackSession, null, null)
                Log.d(
                    "FirebaseSessions",
                    "Init session datastore failed with exception message: ${error.message}. Emit fallback session ${fallbackSession.a}"
                )
                (first as FlowCollector<Any?>).emit(sessionData)
            }
        }
    }
}
