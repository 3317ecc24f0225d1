package app.evnevia.paging

import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.internal.SafeCollector

// Flows told apart by kind: 0 emits the elements of an array, 2 runs a block
// with a safe collector, 3 runs a block in its own scope, the rest pass the
// source's values through a wrapping collector.
class WrappedFlow(private val source: Any?, private val kind: Int) : Flow<Any?> {

    /**
     * Wraps a block that writes to a collector as kind 2.
     */
    constructor(block: suspend (FlowCollector<Any?>) -> Unit) : this(block, 2)

    @Suppress("UNCHECKED_CAST")
    override suspend fun collect(collector: FlowCollector<Any?>) {
        when (kind) {
            0 -> {
                // Elements are emitted in array order. An empty array completes without emitting.
                for (element in source as Array<*>) {
                    collector.emit(element)
                }
            }
            1 -> (source as Flow<Any?>).collect(b8.w0(collector, 0))
            2 -> {
                // The block's emissions go through a SafeCollector. The finally releases it even
                // when the block throws or is cancelled.
                val safeCollector = SafeCollector(collector, coroutineContext)
                try {
                    (source as suspend (FlowCollector<Any?>) -> Unit)(safeCollector)
                } finally {
                    safeCollector.releaseIntercepted()
                }
            }
            // coroutineScope does not return until every child the block launches has finished.
            3 -> coroutineScope {
                val block = androidx.lifecycle.l0_2(source as b8.r, collector, null, 6) as suspend (CoroutineScope) -> Any?
                block(this)
            }
            4 -> (source as Flow<Any?>).collect(b8.w0(collector, 1))
            5 -> (source as WrappedFlow).collect(b8.w0(collector, 2))
            6 -> (source as StateFlow<Any?>).collect(b8.w0(collector, 3))
            else -> (source as Flow<Any?>).collect(b8.w0(collector, 4))
        }
    }
}
