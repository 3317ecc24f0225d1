/*
 * Carries three coroutine bodies in one class, selected by kind and stepped through by label. Kind
 * 0 reads changes for the pair passed as its argument. Kind 1 returns t_2.m when the target
 * reports itself unavailable, and otherwise runs a kind 0 job in an immediate transaction and
 * returns its set. The remaining kind compares the controller's per-entry counts with the recorded
 * active flags and runs an ApplyChangesJob for the entries that flipped. Values needed after a
 * suspension are kept in savedArg, and each label branch resumes the step that suspended.
 */
package app.coroutine

import a.a_2
import android.database.SQLException
import c2.k
import c7.t_2
import f7.Continuation
import g7.CoroutineSingletons
import h7.SuspendLambda
import o0.f_2
import p7.Function2
import java.util.concurrent.locks.ReentrantLock

class SyncLambda(val owner: SyncController, completion: Continuation<Any?>?, val kind: Int) :
    SuspendLambda(2, completion), Function2<Any?, Any?, Any?> {
    var label = 0
    /**
     * Holds the invocation argument until the body reads it, then the target across a suspension;
     * it is set to null before a transaction starts, since the label 2 steps don't read it.
     */
    var savedArg: Any? = null

    /**
     * Copies owner and kind into a new job and stores value as savedArg, so a job built with no
     * argument gets its input only through create or invoke.
     */
    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        val copy = SyncLambda(owner, completion as Continuation<Any?>, kind)
        copy.savedArg = value
        return copy
    }

    /**
     * Every call starts a fresh copy at label 0.
     */
    override fun invoke(p1: Any?, p2: Any?): Any {
        return (create(p1, p2 as Continuation<Any?>) as SyncLambda).invokeSuspend(Unit)
    }

    override fun invokeSuspend(result: Any?): Any? {
        when (kind) {
            0 -> {
                when (label) {
                    0 -> {
                        a_2.v(result)
                        val pair = savedArg as k
                        label = 1
                        // The controller's result, or the suspension marker, is handed straight
                        // back; on resume, label 1 returns the value it was resumed with.
                        return SyncController.readChanges(owner, pair, this)
                    }
                    1 -> {
                        a_2.v(result)
                        return result
                    }
                    else -> {
                        f_2.o("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                }
            }
            1 -> {
                when (label) {
                    0 -> {
                        a_2.v(result)
                        val sync = savedArg as SyncTarget
                        // Stored again so the label 1 branch can read the target after
                        // isUnavailable suspends.
                        savedArg = sync
                        label = 1
                        val observing = sync.isUnavailable(this)
                        if (observing === CoroutineSingletons.COROUTINE_SUSPENDED) return CoroutineSingletons.COROUTINE_SUSPENDED
                        val observingValue = observing
                        // An unavailable target yields t_2.m without opening a transaction.
                        if (observingValue as Boolean) return t_2.m
                        try {
                            // Built with no completion or argument, so its input arrives only
                            // through invoke or create.
                            val scanJob = SyncLambda(owner, null, 0)
                            savedArg = null
                            label = 2
                            // The read runs in IMMEDIATE mode; an SQLException thrown by this call
                            // is turned into t_2.m instead of escaping.
                            val scannedPairs = sync.runInTransaction(TransactionMode.IMMEDIATE, scanJob, this)
                            if (scannedPairs === CoroutineSingletons.COROUTINE_SUSPENDED) return CoroutineSingletons.COROUTINE_SUSPENDED
                            return scannedPairs as Set<*>
                        } catch (e: SQLException) {
                            return t_2.m
                        }
                    }
                    1 -> {
                        // Resumed after isUnavailable suspended; the same steps as label 0 follow,
                        // using the resumed Boolean.
                        val sync = savedArg as SyncTarget
                        a_2.v(result)
                        val observingValue = result
                        if (observingValue as Boolean) return t_2.m
                        try {
                            val scanJob = SyncLambda(owner, null, 0)
                            savedArg = null
                            label = 2
                            val scannedPairs = sync.runInTransaction(TransactionMode.IMMEDIATE, scanJob, this)
                            if (scannedPairs === CoroutineSingletons.COROUTINE_SUSPENDED) return CoroutineSingletons.COROUTINE_SUSPENDED
                            return scannedPairs as Set<*>
                        } catch (e: SQLException) {
                            return t_2.m
                        }
                    }
                    2 -> {
                        // An SQLException raised while handling the resumed result also yields
                        // t_2.m, matching the path that did not suspend.
                        try {
                            a_2.v(result)
                        } catch (e: SQLException) {
                            return t_2.m
                        }
                        return result as Set<*>
                    }
                    else -> {
                        f_2.o("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                }
            }
            else -> {
                when (label) {
                    0 -> {
                        a_2.v(result)
                        val sync = savedArg as SyncTarget
                        savedArg = sync
                        label = 1
                        val availability = sync.isUnavailable(this)
                        if (availability === CoroutineSingletons.COROUTINE_SUSPENDED) return CoroutineSingletons.COROUTINE_SUSPENDED
                        val availabilityValue = availability
                        // Nothing is compared or written when the target is unavailable, so
                        // needsSync stays set for a later run.
                        if (availabilityValue as Boolean) return Unit
                        val sm = owner.observedState
                        val arr = sm.counts as LongArray
                        var changed: Array<SyncAction>? = null
                        val shouldDrop = sm.lock as ReentrantLock
                        // The flag check, its clearing and the active-flag updates happen together
                        // under sm.lock, so another holder of that lock sees either none or all of
                        // them.
                        shouldDrop.lock()
                        try {
                            changed = if (sm.needsSync) {
                                // needsSync is cleared even when no entry turns out to differ.
                                sm.needsSync = false
                                val simpleAction = Array<SyncAction>(arr.size) { SyncAction.NO_OP }
                                var anyChanged = false
                                // An entry is active when its count is above zero; each entry
                                // whose state differs from the recorded flag gets ADD or REMOVE
                                // and its flag is updated. Counts 2, 0, 1 against flags true,
                                // true, false give NO_OP, REMOVE, ADD and leave the flags true,
                                // false, true.
                                for (i in arr.indices) {
                                    val active = arr[i] > 0
                                    val activeStates = sm.activeStates as BooleanArray
                                    val wasActive = activeStates[i]
                                    if (active != wasActive) {
                                        activeStates[i] = active
                                        simpleAction[i] = if (active) SyncAction.ADD else SyncAction.REMOVE
                                        anyChanged = true
                                    }
                                }

                                // report the actions only when at least one entry changed
                                if (anyChanged) {
                                    simpleAction
                                } else {
                                    null
                                }
                            } else {
                                null
                            }
                        } finally {
                            // Released in finally so an exception during the scan doesn't leave
                            // the lock held.
                            shouldDrop.unlock()
                        }
                        // Either no sync was requested or no flag changed, so no transaction is
                        // opened.
                        if (changed == null) return Unit
                        // The whole changed array runs as one ApplyChangesJob in an IMMEDIATE
                        // transaction, which walks every entry in order.
                        val work = ApplyChangesJob(changed, owner, sync, null)
                        savedArg = null
                        label = 2
                        if (sync.runInTransaction(TransactionMode.IMMEDIATE, work, this) === CoroutineSingletons.COROUTINE_SUSPENDED) return CoroutineSingletons.COROUTINE_SUSPENDED
                        return Unit
                    }
                    1 -> {
                        val sync = savedArg as SyncTarget
                        // Resumed after isUnavailable suspended; repeats the label 0 comparison
                        // and transaction, using the resumed Boolean.
                        a_2.v(result)
                        val availabilityValue = result
                        if (availabilityValue as Boolean) return Unit
                        val sm = owner.observedState
                        val firstValue = sm.counts as LongArray
                        var firstBool: Array<SyncAction>? = null
                        val shouldDrop = sm.lock as ReentrantLock
                        shouldDrop.lock()
                        try {
                            firstBool = if (sm.needsSync) {
                                sm.needsSync = false
                                val simpleAction = Array<SyncAction>(firstValue.size) { SyncAction.NO_OP }
                                var anyChanged = false
                                for (i in firstValue.indices) {
                                    val active = firstValue[i] > 0
                                    val activeStates = sm.activeStates as BooleanArray
                                    val wasActive = activeStates[i]
                                    if (active != wasActive) {
                                        activeStates[i] = active
                                        simpleAction[i] = if (active) SyncAction.ADD else SyncAction.REMOVE
                                        anyChanged = true
                                    }
                                }

                                // report the actions only when at least one entry changed
                                if (anyChanged) {
                                    simpleAction
                                } else {
                                    null
                                }
                            } else {
                                null
                            }
                        } finally {
                            shouldDrop.unlock()
                        }

                        if (firstBool == null) return Unit
                        val work = ApplyChangesJob(firstBool, owner, sync, null)
                        savedArg = null
                        label = 2
                        if (sync.runInTransaction(TransactionMode.IMMEDIATE, work, this) === CoroutineSingletons.COROUTINE_SUSPENDED) return CoroutineSingletons.COROUTINE_SUSPENDED
                        return Unit
                    }
                    2 -> {
                        // The transaction finished after suspending; nothing remains to do.
                        a_2.v(result)
                        return Unit
                    }
                    else -> {
                        f_2.o("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                }
            }
        }
    }
}
