package app.media.data

import app.picker.SourceType
import app.picker.SnackbarMessage

/**
 * Equality covers every field, so a change in any of them, locale included, makes a different key.
 */
data class QueryKey(
    val search: String,
    val sortMode: SnackbarMessage,
    val filterMode: SourceType,
    val hiddenFolders: Set<String>,
    val artistNameFilter: String,
    val locale: String
)
