/*
 * Gives one process a coroutine mutex for serializing updates and an atomic version counter that
 * starts at zero, so the first increment returns 1.
 */
package app.storage

import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

/** Coordinator for a single process: a mutex guards updates and a counter tracks the version. */
internal class CountingDataStore(
    @Suppress("UNUSED_PARAMETER")
    canonicalPath: String
) : ProcessCoordinator {
    private val mutex = Mutex()
    private val counter = AtomicInteger(0)
    /**
     * Each collector gets a single value, read when it starts collecting; later increments emit
     * nothing.
     */
    private val updateFlow = flow { emit(counter.get()) }

    override suspend fun currentVersion(): Int = counter.get()

    override suspend fun <T> lock(block: suspend () -> T): T = mutex.withLock { block() }

    override suspend fun <T> tryLock(block: suspend (Boolean) -> T): T {
        val locked = mutex.tryLock()
        try {
            return block(locked)
        } finally {
            // Unlocking only after a successful tryLock, in finally, releases the mutex even if
            // block throws.
            if (locked) {
                mutex.unlock()
            }
        }
    }

    override fun updates(): Flow<Int> = updateFlow

    override suspend fun incrementVersion(): Int = counter.incrementAndGet()
}
