/*
 * Runs one of three callbacks, chosen by kind, on an untyped target that each branch casts to the
 * type it needs.
 */
package app.storage

import java.io.File

/** Small callbacks of the file storage; [kind] selects which one runs. */
internal class StorageLambda(
    private val target: Any,
    private val kind: Int,
) : () -> Any {

    override fun invoke(): Any {
        when (kind) {
            0 -> {
                val file = target as File
                // Holding FileRegistry.lock serializes this removal with other code synchronized
                // on the same lock.
                synchronized(FileRegistry.lock) {
                    FileRegistry.activeFiles.remove(file.absolutePath)
                }
                return Unit
            }
            1 -> {
                (target as y7.g0_2).b()
                return Unit
            }
            else -> {
                @Suppress("UNCHECKED_CAST")
                val file = (target as () -> File).invoke()
                // The part after the last dot must equal preferences_pb; a name with no dot yields
                // an empty extension and is rejected.
                val actual = file.name.substringAfterLast('.', "")
                if (actual != "preferences_pb") {
                    throw IllegalStateException(
                        "File extension for file: $file " +
                            "does not match required extension for Preferences file: preferences_pb",
                    )
                }
                return file.absoluteFile
            }
        }
    }
}
