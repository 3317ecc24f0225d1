/*
 * Runs a tracking step for each entry of an action array inside one coroutine. Ordinal 1 calls
 * SyncController.startTracking, ordinal 2 calls SyncController.stopTracking, and ordinal 0 is
 * skipped; each step receives the entry's position. The position is kept in fields, so after a
 * step suspends the next invokeSuspend call carries on at the following entry.
 */
package app.coroutine

import a.a_2
import androidx.appcompat.widget.v3_2
import f7.Continuation
import g7.CoroutineSingletons
import h7.SuspendLambda
import o0.f_2
import p7.Function2

/**
 * Walks the given [SyncAction]s in order and runs the [SyncController] step that matches each
 * one for [target], passing the entry's index.
 */
class ApplyChangesJob(
    val actions: Array<SyncAction>,
    val owner: SyncController,
    val target: SyncTarget,
    completion: Continuation<Any?>?,
) : SuspendLambda(2, completion), Function2<Any?, Any?, Any?> {
    /**
     * Builds a fresh job over the same actions, controller and target; the value argument is
     * ignored.
     */
    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        return ApplyChangesJob(actions, owner, target, completion as Continuation<Any?>)
    }

    /**
     * Every invocation starts a new job at label 0, so the array is walked from its first entry.
     */
    override fun invoke(p1: Any?, p2: Any?): Any {
        return (create(p1, p2 as Continuation<Any?>) as ApplyChangesJob).invokeSuspend(Unit)
    }

    lateinit var pending: Array<SyncAction>
    lateinit var state: SyncController
    lateinit var emitter: SyncTarget
    /**
     * Counts entries visited, ordinal 0 entries included, so the number handed to a step equals
     * its index: for ordinals 0, 1, 2 the two calls receive 1 and 2.
     */
    var processed: Int = 0
    var index: Int = 0
    var count: Int = 0
    var label = 0

    override fun invokeSuspend(result: Any?): Any? {
        val suspend = CoroutineSingletons.COROUTINE_SUSPENDED
        when (label) {
            0 -> {
                a_2.v(result)
                pending = actions
                count = pending.size
                index = 0
                state = owner
                emitter = target
                processed = 0
            }
            // Resuming after a suspended step: that entry was already counted in processed before
            // the call, so only index moves on.
            1, 2 -> {
                a_2.v(result)
                index += 1
            }
            else -> {
                f_2.o("call to 'resume' before 'invoke' with coroutine")
                return null
            }
        }

        while (index < count) {
            val busyAction = pending[index]
            val currentProcessed = processed
            processed += 1

            when (busyAction.ordinal) {
                0 -> {
                    processed = currentProcessed + 1
                    index += 1
                    continue
                }
                1 -> {
                    label = 1
                    // The label is set before the call so a resume lands in the branch that steps
                    // past this entry.
                    if (SyncController.startTracking(state, emitter, currentProcessed, this) === suspend) return suspend
                }
                2 -> {
                    label = 2
                    if (SyncController.stopTracking(state, emitter, currentProcessed, this) === suspend) return suspend
                }
                else -> {
                    v3_2.b()
                    return null
                }
            }

            processed = currentProcessed + 1
            index += 1
        }

        return Unit
    }
}
