package app.picker

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.PagingData
import androidx.paging.cachedIn
import app.media.data.MusicRepository
import app.media.data.Song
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
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Flows are collected in viewModelScope, so every upstream query is cancelled when the ViewModel
 * is cleared.
 */
@OptIn(ExperimentalCoroutinesApi::class)
class EvneViaViewModel(
    private val repository: MusicRepository,
    private val savedState: SavedStateHandle
) : ViewModel() {

    // ── Reactive state that drives the UI ────────────────────────────────
    private val sortType      = MutableStateFlow(PickerSortType.TITLE)
    private val categoryFilter= MutableStateFlow(CategoryFilter.ALL)
    private val searchQuery   = MutableStateFlow("")
    private val selectedIds   = MutableStateFlow<Set<Long>>(emptySet())
    private val selectedDuration = MutableStateFlow<Long?>(null)
    val durationState: StateFlow<Long?> = selectedDuration.asStateFlow()
    private val pendingName   = MutableStateFlow<String?>(null)
    private val loading       = MutableStateFlow(false)

    // ── Duration-filtered IDs ─────────────────────────────────────────────
    private val durationFilteredIds = MutableStateFlow<Set<Long>?>(null)

    /**
     * With no replay and one buffered slot, emitting never suspends. A slow collector sees only
     * the newest pending event, and events emitted while nothing collects are lost.
     */
    private val _events       = MutableSharedFlow<PickerEvent>(
        replay = 0,
        extraBufferCapacity = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )
    val events: SharedFlow<PickerEvent> = _events.asSharedFlow()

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
            .flatMapLatest { repository.observeSongs(it) }
            .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())
        // Consecutive queries that are equal under equals() do not start a new pager. cachedIn
        // keeps loaded pages when the flow is collected again.
        pagedSongs = query
            .distinctUntilChanged()
            .flatMapLatest { repository.pagedSongs(it) }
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

    suspend fun validateSelection(): Boolean {
        val ids = selectedIds.value
        withContext(repository.dispatcher) {
            repository.buildMediaStoreSelection(ids)
        }
        return false
    }

    // ── User actions ──────────────────────────────────────────────────────

    fun setSortType(type: PickerSortType) { sortType.value = type }

    /**
     * The selection is read when the coroutine starts, not when refresh() is called.
     */
    fun refresh() { viewModelScope.launch { repository.refreshCount(selectedIds.value) } }

    /**
     * null clears the duration.
     */
    fun setDuration(durationMs: Long?) {
        selectedDuration.value = durationMs
    }

}
