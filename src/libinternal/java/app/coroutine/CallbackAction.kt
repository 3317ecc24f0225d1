/*
 * Packs several unrelated one-argument callbacks into one class: callbackType picks the branch,
 * and each branch casts target and the argument to the types it needs, so a mismatched pair fails
 * with a ClassCastException. Depending on the branch, the result is Unit, a string, null or a
 * newly built value.
 */
package app.coroutine

import android.os.Handler
import android.util.Log
import androidx.datastore.core.CorruptionException
import androidx.lifecycle.x0_2
import app.evnevia.paging.i1_2
import java.util.Collections
import java.util.HashSet
import java.util.concurrent.atomic.AtomicReference
import m5.h_2
import n8.m_2
import p1.d2_2
import p1.e_2
import p1.k
import p1.w_2
import p1.x_2
import p7.Function1
import app.picker.r
import v5.g0_2
import v5.h0_2
import z0.b_2

class CallbackAction(val target: Any, val callbackType: Int) :
    Function1<Any?, Any?> {

    /**
     * The owner argument is not kept; this form builds a type 2 callback.
     */
    constructor(lock: h8.d_2, owner: h8.c_2): this(lock, 2)

    override fun invoke(arg: Any?): Any? {
        return when (callbackType) {
            0 -> {
                val listener = target as ResultListener
                val result = arg as l2.c_2
                listener.result = result
                Unit
            }
            1 -> {
                val collection = target as c7.d_2<*>
                // Printing a collection that contains itself would recurse without end, so that
                // element is written as a marker instead.
                if (arg === collection) "(this Collection)" else arg.toString()
            }
            2 -> {
                val asyncResult = target as h8.d_2
                val throwable = arg as Throwable?
                asyncResult.c(null)
                Unit
            }
            3 -> {
                val st = target as h_2
                val state = arg as b_2
                val key = h_2.c
                val st_copy = state.a()
                val state_copy = state.a
                var state_lookup = 0L
                // For each entry of state.a() whose value is a set, if the set holds the value
                // st.d gives for the current time, it is replaced by an unmodifiable set of just
                // that value and counted; otherwise the entry is removed. With two such sets, one
                // holding that value, the count written under h_2.c is 1; with none matching, that
                // key is removed as well.
                for (state_entry in st_copy.entries) {
                    if (state_entry.value is Set<*>) {
                        @Suppress("UNCHECKED_CAST")
                        val state_key = state_entry.key as z0.d_2<Any>
                        val state_value = state_entry.value as Set<*>
                        val one_day = st.d(System.currentTimeMillis())
                        if (one_day in state_value) {
                            val newUnexpired = Collections.unmodifiableSet(HashSet(listOf(one_day)))
                            state.c(state_key, newUnexpired)
                            state_lookup += 1L
                        } else {
                            state.b()
                            state_copy.remove(state_key)
                        }
                    }
                }
                if (state_lookup == 0L) {
                    state.b()
                    state_copy.remove(key)
                } else {
                    state.c(key, state_lookup)
                }
                null
            }
            4 -> {
                val formatter = target as m_2
                val idx = arg as Int
                val name = formatter.e[idx]
                "$name: ${formatter.i(idx).a()}"
            }
            5 -> {
                val future = target as e_2
                val result = arg as k
                val value = future.d
                val task = future.n
                val state = value.l().let { it as Boolean }
                // When the flag is set, the pending post of the task is cancelled and the task is
                // reposted with the newest result, so only one delivery waits in the queue;
                // otherwise each function in future.k is called right away with the result.
                if (state) {
                    val handler = (future.m.value as Handler)
                    handler.removeCallbacks(task)
                    (task.n as AtomicReference<Any?>).set(result)
                    handler.post(task)
                } else {
                    future.k.forEach { it(result) }
                }
                Unit
            }
            6 -> {
                val scheduler = target as x0_2
                val thrown = arg as Throwable?
                (scheduler.o as i1_2).e(null)
                Unit
            }
            7 -> {
                val pool = target as d2_2
                val e = arg as Throwable?
                pool.n.j(false, null)
                Unit
            }
            8 -> {
                val adapter = target as r
                val newItem = (arg as k).c
                if (adapter.a != newItem) {
                    val wasLoading = adapter.a is x_2 || adapter.a is w_2
                    val isLoading = newItem is x_2 || newItem is w_2

                    // Row 0 changes with the item type: an old x_2 or w_2 replaced by an item of
                    // neither type removes row 0, the reverse inserts it, both of those types
                    // changes it, and two items of neither type send no notice though the new item
                    // is still stored.
                    if (wasLoading && !isLoading) adapter.notifyItemRemoved(0)
                    else if (!wasLoading && isLoading) adapter.notifyItemInserted(0)
                    else if (wasLoading && isLoading) adapter.notifyItemChanged(0)

                    adapter.a = newItem
                }
                Unit
            }
            else -> {
                val provider = target as h0_2
                val error = arg as CorruptionException
                Log.w("FirebaseSessions", "CorruptionException in session data DataStore", error)
                // After the warning is logged, the newly built g0_2 becomes the callback's result.
                g0_2(provider.a.a(null), null, null)
            }
        }
    }
}
