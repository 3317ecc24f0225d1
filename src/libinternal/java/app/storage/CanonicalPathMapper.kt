package app.storage

import java.io.File

/** Maps a File to a [CountingDataStore] for its canonical path. */
internal object CanonicalPathMapper : (File) -> CountingDataStore {
    /**
     * Different File objects for the same file give the same canonical path. Each call still
     * creates a new CountingDataStore, and canonicalFile may throw IOException.
     */
    override fun invoke(file: File): CountingDataStore = CountingDataStore(file.canonicalFile.absolutePath)
}
