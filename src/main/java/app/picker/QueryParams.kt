/*
 * Bundles sort, filter, search text and hidden folders into one comparable value.
 */
package app.picker

data class QueryParams(
    val sortMode: SnackbarMessage,
    val filterMode: SourceType,
    val searchQuery: String,
    val hiddenFolders: Set<String>
)
