/*
 * Takes an exclusive lock over a whole file, retrying while the lock call reports a deadlock.
 */
package app.storage

import java.io.FileOutputStream
import java.io.IOException
import java.nio.channels.FileLock
import kotlinx.coroutines.delay

internal object FileLocker {
    suspend fun lockWithRetry(stream: FileOutputStream): FileLock {
        var delayMs = 10L
        // Delays run 10, 20, 40 ms up to 40960 ms; after that one last attempt is made, and its
        // failure is thrown.
        while (delayMs <= 60_000L) {
            try {
                return stream.channel.lock(0, Long.MAX_VALUE, false)
            } catch (e: IOException) {
                if (e.message?.contains("Resource deadlock would occur") != true) throw e
                delay(delayMs)
                delayMs *= 2
            }
        }
        return stream.channel.lock(0, Long.MAX_VALUE, false)
    }
}
