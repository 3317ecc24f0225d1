package app.picker

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.PagingData
import androidx.paging.cachedIn
import app.media.data.MusicRepository
import model.ContactFilterParams as Song
import androidx.lifecycle.countTracks
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.transformLatest
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Flows are collected in viewModelScope, so every upstream query is cancelled when the ViewModel
 * is cleared.
 */
@OptIn(ExperimentalCoroutinesApi::class)
class EvneViaViewModel(
    val repository: MusicRepository,
    val savedState: SavedStateHandle
) : ViewModel() {

    // ── Reactive state that drives the UI ────────────────────────────────
    private val sortType      = MutableStateFlow(savedSortType())
    val categoryFilter= MutableStateFlow(CategoryFilter.ALL)
    val searchQuery   = MutableStateFlow("")
    // The hidden folders (Folder table), left out of every query.
    private val selectedIds   = MutableStateFlow<Set<String>>(emptySet())
    // Holds the id of the track the player has (playing or paused).
    val selectedDuration = MutableStateFlow<Long?>(null)
    val durationState: StateFlow<Long?> = selectedDuration.asStateFlow()
    val pendingName   = MutableStateFlow<Long?>(null)
    val loading       = MutableStateFlow(false)

    // ── Duration-filtered IDs ─────────────────────────────────────────────
    private val durationFilteredIds = MutableStateFlow<Set<Long>?>(null)

    /**
     * With no replay and one buffered slot, emitting never suspends. A slow collector sees only
     * the newest pending event, and events emitted while nothing collects are lost.
     */
    val eventChannel       = MutableSharedFlow<PickerEvent>(
        replay = 0,
        extraBufferCapacity = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )
    val events: SharedFlow<PickerEvent> = eventChannel.asSharedFlow()

    // Not read anywhere.
    private val requests = MutableSharedFlow<Unit>()

    val pagedSongs: Flow<PagingData<Song>>

    // ── Combined UI state ─────────────────────────────────────────────────
    val uiState: StateFlow<EvneViaUiState>

    init {
        // Typed as Flow so that the Flow overload of distinctUntilChanged is used.
        val query = combine(
            sortType,
            categoryFilter,
            (searchQuery as Flow<String>).distinctUntilChanged(),
            selectedIds
        ) { sort, filter, search, ids ->
            PickerQuery(sort, filter, search, ids)
        }
        // flatMapLatest cancels the previous repository query as soon as sort, filter, search or
        // selection changes. The list stays active for 5000 ms after the last subscriber leaves,
        // so a quick resubscribe reuses it.
        val songs = query
            .transformLatest<PickerQuery, List<Song>> { trackLoadJob(0, this, it, this@EvneViaViewModel) }
            .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())
        // Consecutive queries that are equal under equals() do not start a new pager. cachedIn
        // keeps loaded pages when the flow is collected again.
        pagedSongs = query
            .distinctUntilChanged()
            .transformLatest<PickerQuery, PagingData<Song>> { trackLoadJob(1, this, it, this@EvneViaViewModel) }
            .cachedIn(viewModelScope)
        // With eight sources the array overload of combine is used. EvneViaUiState.from reads
        // values by position, so this order must match it. No state is emitted until every source
        // has a value.
        uiState = combine(
            songs,
            sortType,
            categoryFilter,
            searchQuery,
            selectedDuration,
            pendingName,
            loading,
            durationFilteredIds
        ) { values ->
            EvneViaUiState.from(values)
        }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), EvneViaUiState())
    }

    /**
     * True when the library (MediaStore plus MusicID3, under the current hidden folders) holds
     * more than PAGING_THRESHOLD tracks, so the list is better loaded in pages.
     */
    suspend fun validateSelection(): Boolean {
        val ids = selectedIds.value
        val count = withContext(repository.notifyScope) {
            repository.countTracks(ids)
        }
        return count > PAGING_THRESHOLD
    }

    suspend fun isPagingModeEnabled(): Boolean = validateSelection()

    /** Hidden folders read from the Folder table; their tracks are left out. */
    fun setHiddenFolders(folders: Set<String>) { selectedIds.value = folders }

    fun deleteTrack(item: Song) { viewModelScope.launch { DeleteItemCoroutine(this@EvneViaViewModel, item).run() } }

    companion object {
        const val PAGING_THRESHOLD = 2000
    }

    // ── User actions ──────────────────────────────────────────────────────

    fun setSortType(type: PickerSortType) { sortType.value = type }

    /** The sort order chosen in settings (AppConstants.defaultSortKey). */
    fun savedSortType() = when (app.ringtone.AppConstants.defaultSortKey) { "1" -> PickerSortType.ARTIST; "2" -> PickerSortType.ALBUM; else -> PickerSortType.TITLE }

    /**
     * The selection is read when the coroutine starts, not when refresh() is called.
     */
    fun refresh() { viewModelScope.launch { repository.invalidateCache() } }

    /**
     * null clears the duration.
     */
    fun setDuration(durationMs: Long?) {
        selectedDuration.value = durationMs
    }

}
