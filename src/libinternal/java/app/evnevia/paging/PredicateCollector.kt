/*
 * Scans a flow for the first value the suspend predicate accepts, writes it into the shared
 * reference cell, then aborts collection.
 */
package app.evnevia.paging

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.internal.AbortFlowException

// Stores the first value matching the predicate and aborts the flow.
class PredicateCollector(
    private val predicate: suspend (Any?) -> Boolean,
    private val result: Ref.ObjectRef<Any?>,
    private val kind: Int
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        when (kind) {
            0 -> {
                // Rejected values return normally, so the flow keeps emitting; if none match, the
                // cell keeps whatever it held before.
                if (predicate(value)) {
                    result.element = value
                    throw AbortFlowException(this)
                }
            }
            else -> {
                if (predicate(value)) {
                    result.element = value
                    throw AbortFlowException(this)
                }
            }
        }
    }
}
