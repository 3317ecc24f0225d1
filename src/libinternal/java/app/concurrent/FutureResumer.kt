/*
 * Runs as a Runnable that resumes a coroutine continuation with the outcome of a PendingResult. A
 * cancelled future cancels the continuation instead, and an ExecutionException is unwrapped so its
 * cause reaches the continuation as a Failure. Kind 0 reads the value through ResultUnwrapper; any
 * other kind calls get() directly, retrying on interrupts.
 */
package app.concurrent

import core.Failure
import coroutines.Continuation
import app.dispatch.PendingResult
import java.util.concurrent.ExecutionException

class FutureResumer(
    @JvmField val future: PendingResult,
    @JvmField val continuation: Continuation,
    @JvmField val kind: Int
) : Runnable {

    override fun run() {
        when (this.kind) {
            0 -> {
                val future = this.future
                if (future.isCancelled) {
                    continuation.cancel(null)
                } else {
                    try {
                        continuation.resumeWith(ResultUnwrapper.unwrap(future))
                    } catch (error: ExecutionException) {
                        val cause = error.cause!!
                        continuation.resumeWith(Failure(cause))
                    }
                }
            }

            else -> {
                val future = this.future
                var result: Any? = future
                if (future.isCancelled) {
                    continuation.cancel(null)
                } else {
                    try {
                        // Waits without giving up on interrupts, restoring the interrupt flag afterwards.
                        var interrupted = false
                        while (true) {
                            try {
                                result = future.get()
                                // Re-raising the flag lets code after this runnable still see the
                                // interrupt that was swallowed while waiting.
                                if (interrupted) Thread.currentThread().interrupt()
                                break
                            } catch (caught: Throwable) {
                                // Any other error, including ExecutionException, leaves the loop
                                // and reaches the outer catch, with the flag restored first.
                                if (caught !is InterruptedException) {
                                    if (interrupted) Thread.currentThread().interrupt()
                                    throw caught
                                }
                                // The interrupt is only recorded, so the loop calls get() again
                                // rather than abandoning the wait.
                                interrupted = true
                            }
                        }
                        continuation.resumeWith(result)
                    } catch (error: ExecutionException) {
                        val cause = error.cause!!
                        continuation.resumeWith(Failure(cause))
                    }
                }
            }
        }
    }
}
