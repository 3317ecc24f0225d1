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
)
