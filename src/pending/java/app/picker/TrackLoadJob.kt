package app.picker

import app.media.data.PagerLambda
import app.media.data.QueryKey
import app.media.data.RingtoneCollectLambda
import com.zalledex.ringtone.R
import java.util.Locale

private suspend fun searchTracks(collector: b8.j_2, p: QueryParams, viewModel: PickerViewModel) {
    val repo = viewModel.repository
    val tracks = b8.j1_2.r(
        b8.j1_2.t(
            repo.trackRefresh, RingtoneCollectLambda(
                repo,
                null,
                p.query,
                p.filters,
                p.category,
                p.sort
            )
        ), repo.ioDispatcher
    )
    val started = b8.w_2(PagingLambda(0, null, viewModel), tracks)
    val completed = b8.w_2(started, PagingLambda(1, null, viewModel), 4)
    val handled = b8.w_2(completed, b8.k0(viewModel, null, 6))
    b8.j1_2.l(collector, handled)
}

private suspend fun loadTracks(collector: b8.j_2, p: QueryParams, viewModel: PickerViewModel) {
    val query = p.query
    val sort = p.sort
    val category = p.category
    val filters = p.filters
    // The locale string is part of the key, so the same query under another locale gives a
    // distinct key.
    val locale = Locale.getDefault().toString()
    var key = QueryKey(query, sort, category, filters, "", locale)
    val repo = viewModel.repository
    // Only the CREATED category fills the artist field, from the artist_name string. All others
    // use an empty artist.
    if (category == TrackCategory.CREATED && "".isBlank()) {
        val artist = repo.context.getString(R.string.artist_name)
        key = QueryKey(query, sort, category, filters, artist, locale)
    }
    b8.j1_2.l(
        collector,
        b8.j1_2.r(
            b8.j1_2.t(
                repo.pagingRefresh, PagerLambda(null, repo, key)
            ), repo.ioDispatcher
        )
    )
}

suspend fun trackLoadJob(kind: Int, collector: b8.j_2, value: Any?, viewModel: PickerViewModel) {
    // Kind 0 searches and any other kind loads pages. In both cases value must be a QueryParams or
    // the cast throws.
    if (kind == 0) searchTracks(collector, value as QueryParams, viewModel) else loadTracks(collector, value as QueryParams, viewModel)
}
