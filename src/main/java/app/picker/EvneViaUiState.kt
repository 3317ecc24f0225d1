package app.picker

/**
 * A playingId or selectedId of -1 means no track.
 */
data class EvneViaUiState(
    val musicList: List<MusicItem> = emptyList(),
    val isLoading: Boolean = true,
    val error: String? = null,

    val sortMode: SortMode = SortMode.TITLE,
    val filterMode: SourceType = SourceType.ALL,
    val searchQuery: String = "",

    val playingId: Long = -1L,
    val selectedId: Long = -1L,
    val isFromInternalDb: Boolean = false
) {
    companion object {
        /**
         * Builds the state from the view model's combined values, in this order: songs, sort,
         * filter, search, playing id, selected id, loading, duration-filtered ids (unused).
         */
        @Suppress("UNCHECKED_CAST")
        fun from(values: Array<Any?>): EvneViaUiState = EvneViaUiState(
            musicList = values[0] as List<MusicItem>,
            isLoading = values[6] as Boolean,
            sortMode = values[1] as SortMode,
            filterMode = values[2] as SourceType,
            searchQuery = values[3] as String,
            playingId = (values[4] as Long?) ?: -1L,
            selectedId = (values[5] as Long?) ?: -1L
        )
    }
}
