package app.picker

import app.media.data.RingtonePagerLambda as PagerLambda
import app.media.data.QueryKey
import app.media.data.RingtoneCollectLambda
import app.evnevia.paging.PagingLambda as LoadErrorLambda
import com.zalledex.ringtone.R
import java.util.Locale
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.flow.transformLatest

@Suppress("UNCHECKED_CAST")
private suspend fun searchTracks(collector: FlowCollector<Any?>, p: QueryParams, viewModel: PickerViewModel) {
    val repo = viewModel.repository
    val tracks = (
        repo.onFailCount.transformLatest(RingtoneCollectLambda(
                repo,
                p.searchQuery,
                p.hiddenFolders,
                p.filterMode,
                p.sortMode
            )
        ) as kotlinx.coroutines.flow.Flow<Any?>).flowOn(repo.notifyScope)
    // Loading is raised when the query starts and lowered with each result.
    val started = tracks.onStart { viewModel.loading.value = true }
    val completed = started.onEach { viewModel.loading.value = false }
    val handled = completed.catch { LoadErrorLambda(viewModel, 6).invoke(this, it) }
    collector.emitAll(handled)
}

private suspend fun loadTracks(collector: FlowCollector<Any?>, p: QueryParams, viewModel: PickerViewModel) {
    val query = p.searchQuery
    val sort = p.sortMode
    val category = p.filterMode
    val filters = p.hiddenFolders
    // The locale string is part of the key, so the same query under another locale gives a
    // distinct key.
    val locale = Locale.getDefault().toString()
    var key = QueryKey(query, sort, category, filters, "", locale)
    val repo = viewModel.repository
    // Only the CREATED category fills the artist field, from the artist_name string. All others
    // use an empty artist.
    if (category == TrackCategory.CREATED) {
        val artist = repo.context.getString(R.string.artist_name)
        key = QueryKey(query, sort, category, filters, artist, locale)
    }
    collector.emitAll(
        (
            repo.file.transformLatest(
                PagerLambda(repo, key)
            ) as kotlinx.coroutines.flow.Flow<Any?>).flowOn(repo.notifyScope)
    )
}

@Suppress("UNCHECKED_CAST")
suspend fun trackLoadJob(kind: Int, collector: FlowCollector<*>, value: Any?, viewModel: PickerViewModel) {
    // Kind 0 searches and any other kind loads pages. In both cases value must be a QueryParams or
    // the cast throws.
    if (kind == 0) searchTracks(collector as FlowCollector<Any?>, value as QueryParams, viewModel) else loadTracks(collector as FlowCollector<Any?>, value as QueryParams, viewModel)
}
