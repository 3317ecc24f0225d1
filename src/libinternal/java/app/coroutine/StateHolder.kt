/*
 * Holds one value in a w1_2 and merges updates into it with a retry loop; the second constructor
 * starts it with a zeroed int array instead.
 */
package app.coroutine

import androidx.appcompat.widget.v3_2
import app.evnevia.paging.j1_2
import app.evnevia.paging.w1_2
import app.storage.c_2
import app.storage.d1_2
import app.storage.e1_2
import app.storage.k0
import app.storage.v0_2

class StateHolder {
    val stateFlowFactory: w1_2<Any>

    constructor() {
        stateFlowFactory = j1_2.b(e1_2.b)
    }

    fun getValue(): d1_2 = stateFlowFactory.l() as d1_2

    fun setValue(incoming: d1_2) {
        while (true) {
            val current = stateFlowFactory
            val currentValue = current.l() as d1_2
            // A v0_2 or e1_2.b value is replaced, a k0 is kept, and between two c_2 values the
            // larger a wins: current 3 and incoming 5 store 5.
            val chosen: d1_2 = when (currentValue) {
                is v0_2 -> incoming
                e1_2.b -> incoming
                is k0 -> currentValue
                is c_2 -> {
                    if (incoming.a > currentValue.a) incoming else currentValue
                }
                else -> {
                    v3_2.b()
                    return
                }
            }
            // If k returns false the loop rereads the value and chooses again.
            if (current.k(currentValue, chosen)) return
        }
    }

    suspend fun observe(event: SyncEvent) {
        stateFlowFactory.c(event)
    }

    constructor(size: Int) {
        stateFlowFactory = j1_2.b(IntArray(size))
    }
}
