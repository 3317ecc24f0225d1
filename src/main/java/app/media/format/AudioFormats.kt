package app.media.format

import soundfile.SoundFile

/**
 * The audio file extensions the music library lists: the ones the editor opens (lower case; the
 * SQL LIKE that uses them ignores case).
 */
object AudioFormats {
    @JvmStatic
    val supportedExtensions: List<String>
        get() = SoundFile.supportedExtensions.keys.filter { it == it.lowercase() }.sorted()
}
