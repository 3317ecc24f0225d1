/*
 * Value key whose generated equals and hashCode compare all six fields, including the
 * hidden-folder set and the locale.
 */
package app.media.data

import app.picker.SourceType
import app.picker.SnackbarMessage

data class QueryKey(
    @JvmField val search: String,
    @JvmField val sortMode: SnackbarMessage,
    @JvmField val filterMode: SourceType,
    @JvmField val hiddenFolders: Set<String>,
    @JvmField val artistNameFilter: String,
    @JvmField val locale: String
)
