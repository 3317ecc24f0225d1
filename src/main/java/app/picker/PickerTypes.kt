package app.picker

/** Which tracks the picker lists: every track, the ones the app made, or the downloaded ones. */
enum class SourceType {
    ALL,
    CREATED,
    DOWNLOADED;

    companion object {
        // Older names of the same entries.
        @JvmField val TERNS = CREATED
        @JvmField val OEM_RINGTONES = DOWNLOADED
    }
}

/** Sort order of the picker list. */
enum class SnackbarMessage {
    TITLE,
    ALBUM,
    ARTIST,
    DURATION;

    companion object {
        // The loader's name for the duration order.
        @JvmField val RATING = DURATION
    }
}

typealias CategoryFilter = SourceType
typealias TrackCategory = SourceType
typealias PickerSortType = SnackbarMessage
typealias SortMode = SnackbarMessage
typealias PickerQuery = QueryParams
typealias PickerSnapshot = EvneViaUiState
typealias MusicItem = model.ContactFilterParams
typealias PickerViewModel = EvneViaViewModel
typealias PlaybackProgressListener = EvneViaAction
typealias MusicSelectViewHolder = TrackViewHolder
typealias MaterialSelectViewHolder = PlaylistViewHolder
typealias TrackListAdapter = MusicSelectAdapter
typealias TrackPagingAdapter = MaterialMusicSelectAdapter

/** State of the preview player. */
abstract class PlayResult

/** Nothing is playing. */
object IdleState : PlayResult()

/** The track is being prepared and starts as soon as it is ready. */
data class PlaySuccess(val musicId: Long) : PlayResult()

/** The track plays. */
data class PlayStarted(val musicId: Long) : PlayResult()

/** The track is paused. */
data class PausedState(val musicId: Long) : PlayResult()

/** One-off message or request the picker's view model sends to the screen. */
abstract class OperationProgress

typealias PickerEvent = OperationProgress
typealias DeleteRequest = OperationProgress
typealias MessageEvent = ShowSuccessState
typealias SuccessEvent = ShowSuccessState
typealias ErrorEvent = ShowErrorState
typealias PermissionRequest = DeletePermissionRequest
typealias MessageText = TextMessage
typealias MessageResource = ResourceMessage
