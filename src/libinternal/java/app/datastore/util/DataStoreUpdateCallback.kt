/*
 * Acts as one of three callbacks, chosen by kind, with target and owner cast to the types that
 * kind needs. Kind 0 forwards a coroutine's end to a CompletableJobHandle. Kind 1 turns a change
 * event for the target file into a Unit signal on a DataStoreState channel. Any other kind
 * notifies an UpdateListener, closes an update channel and fails every update still queued in it.
 */
package app.datastore.util

import androidx.recyclerview.widget.z2_2
import app.concurrent.CompletableJobHandle
import app.coroutine.Completion
import app.coroutine.CoroutineBuilders
import app.coroutine.TaskResult
import app.coroutine.context.EmptyContext
import app.coroutine.RingtoneSuspendLambda
import app.datastore.core.UpdateListener
import app.datastore.core.UpdateMessage
import channels.BufferedChannel
import channels.ChannelResult
import channels.ClosedMarker
import app.evnevia.paging.DataStoreState
import java.io.File
import java.util.concurrent.CancellationException

class DataStoreUpdateCallback(@JvmField val kind: Int, @JvmField val target: Any?, @JvmField val owner: Any?) : (Any?) -> Any? {
    override fun invoke(p0: Any?): Any? {
        when (kind) {
            0 -> {
                val error = p0 as Throwable?
                val pendingResult = target as CompletableJobHandle
                if (error != null) {
                    // Cancellation is not reported as a failure. The handle is marked as set and
                    // its future cancelled, and its references are cleared only when that cancel
                    // succeeds.
                    if (error is CancellationException) {
                        pendingResult.attemptedSetting = true
                        val future = pendingResult.future
                        if (future != null && future.delegate.cancel(true)) {
                            pendingResult.tag = null
                            pendingResult.future = null
                            pendingResult.cancellationFuture = null
                        }
                    } else {
                        pendingResult.fail(error)
                    }
                } else {
                    // A normal end reads the owner's value, so owner must be a TaskResult that has
                    // already finished.
                    pendingResult.succeed((owner as TaskResult).value())
                }
                return Unit
            }
            1 -> {
                // Events naming any other file are ignored, and a null name never matches.
                if ((p0 as String?) == (target as File).name) {
                    val state = owner as DataStoreState
                    val result = state.channel.trySend(Unit)
                    if (result !is ClosedMarker) {
                        result as Unit
                    } else {
                        // The channel refused the element, so send it while blocking
                        (CoroutineBuilders.runBlocking(EmptyContext.INSTANCE, RingtoneSuspendLambda(state, null, 1)) as ChannelResult).holder
                    }
                }
                return Unit
            }
            else -> {
                val error = p0 as Throwable?
                (target as UpdateListener).onCompletion(error)
                val channel = (owner as z2_2).p as BufferedChannel
                // The listener hears of the end first. Closing the channel then stops new updates,
                // and the loop below drains the ones already queued.
                channel.closeOrCancel(false, error)
                do {
                    val item = channel.tryReceive()
                    // The loop stops at the first receive that yields no element.
                    val message = (if (item is ClosedMarker) null else item) as UpdateMessage? ?: break
                    // With no error the scope ended normally, yet the queued update never ran. So
                    // its caller gets a CancellationException instead of an ack that stays
                    // incomplete.
                    val failure = error ?: CancellationException(
                        "DataStore scope was cancelled before updateData could complete"
                    )
                    message.ack.makeCompleting(Completion(false, failure))
                } while (true)
                return Unit
            }
        }
    }
}
