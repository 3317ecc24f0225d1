/*
 * Captures one flow value into the caller's reference cell, then throws to stop the upstream.
 */
package app.evnevia.paging

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.internal.AbortFlowException

// Stores the first emitted value and aborts the flow.
class AbortingCollector(private val result: Ref.ObjectRef<Any?>, private val kind: Int) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        when (kind) {
            0 -> {
                result.element = value
                // Passing this collector as owner lets the collecting code tell this abort apart
                // from others.
                throw AbortFlowException(this)
            }
            else -> {
                result.element = value
                throw AbortFlowException(this)
            }
        }
    }
}
