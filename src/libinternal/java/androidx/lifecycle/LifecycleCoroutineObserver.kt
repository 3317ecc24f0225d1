/*
 * Runs a suspending block while a lifecycle is at least STARTED, launching it afresh on each
 * ON_START and cancelling it on each ON_STOP, while the caller stays suspended until ON_DESTROY.
 * The observer shares the running job with repeatWhileStarted through jobRef and resumes the
 * caller's continuation on destruction. repeatWhileStarted's finally block cancels any running job
 * and removes the observer whether the wait ends by destruction or by cancellation. The shared
 * Mutex makes a new run wait until the cancelled previous run has finished.
 */
package androidx.lifecycle

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlin.coroutines.Continuation
import kotlin.jvm.internal.Ref

/**
 * Launches [block] under [lock] on [startEvent], cancels the launched job on [stopEvent]
 * and resumes [continuation] when the lifecycle is destroyed.
 */
@Suppress("PropertyName")
class LifecycleCoroutineObserver(
    private val startEvent: Lifecycle.Event?,
    private val jobRef: Ref.ObjectRef<Job?>,
    private val scope: CoroutineScope,
    private val stopEvent: Lifecycle.Event?,
    private val continuation: Continuation<Unit>,
    private val lock: Mutex,
    private val block: suspend CoroutineScope.() -> Unit
) : LifecycleEventObserver {
    @Suppress("RedundantVisibilityModifier")
    public override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        // Returning here keeps a start event from reaching the stop and destroy checks below.
        if (event == startEvent) {
            jobRef.element = scope.launch {
                lock.withLock {
                    coroutineScope(block)
                }
            }
            return
        }
        if (event == stopEvent) {
            jobRef.element?.cancel()
            // Clearing the reference means the finally block in repeatWhileStarted finds nothing
            // left to cancel once the lifecycle has stopped.
            jobRef.element = null
        }
        if (event == Lifecycle.Event.ON_DESTROY) {
            continuation.resumeWith(Result.success(Unit))
        }
    }
}

/**
 * Runs [block] in [scope] each time the lifecycle reaches STARTED and suspends
 * until the lifecycle is destroyed.
 */
suspend fun Lifecycle.repeatWhileStarted(
    scope: CoroutineScope,
    block: suspend CoroutineScope.() -> Unit
) {
    // An already destroyed lifecycle would send no ON_DESTROY to resume the suspension below, so
    // the function returns at once.
    if (currentState == Lifecycle.State.DESTROYED) {
        return
    }
    val jobRef = Ref.ObjectRef<Job?>()
    val observerRef = Ref.ObjectRef<LifecycleEventObserver?>()
    try {
        suspendCancellableCoroutine<Unit> { continuation ->
            val startEvent = Lifecycle.Event.upTo(Lifecycle.State.STARTED)
            val stopEvent = Lifecycle.Event.downFrom(Lifecycle.State.STARTED)
            val observer = LifecycleCoroutineObserver(
                startEvent,
                jobRef,
                scope,
                stopEvent,
                continuation,
                Mutex(),
                block
            )
            // The observer is created inside the suspend lambda, so it is kept here for the
            // finally block to remove.
            observerRef.element = observer
            addObserver(observer)
        }
    } finally {
        jobRef.element?.cancel()
        observerRef.element?.let { removeObserver(it) }
    }
}
