package app.storage

import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Reads a value from [file] with [serializer]. When the file does not exist the
 * serializer's default value is returned. Reading fails once the scope is closed.
 *
 * @param file       The backing file.
 * @param serializer Serializer for decoding the value.
 */
internal open class FileDataStore<T>(
    val file: File,
    val serializer: Serializer<T>
) : ReadScope<T> {

    /**
     * Once set, this flag is never cleared, so a closed scope cannot read again.
     */
    private val closed = AtomicBoolean(false)

    /**
     * close() only blocks reads that start afterwards. A read already in progress still finishes.
     */
    override suspend fun readFromFile(): T {
        check(!closed.get()) { "This scope has already been closed." }
        return try {
            FileInputStream(file).use { serializer.readFrom(it) }
        } catch (e: FileNotFoundException) {
            // Read again when the file exists; otherwise use the default value.
            if (file.exists()) {
                // The retry happens once. If it fails again, the exception reaches the caller.
                FileInputStream(file).use { serializer.readFrom(it) }
            } else {
                serializer.defaultValue
            }
        }
    }

    final override fun close() {
        closed.set(true)
    }

}
