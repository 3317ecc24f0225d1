/*
 * Each load goes through fetchTracks, which reads the whole MusicID3 list in INTERNAL_PAGE blocks
 * and caches it in tracks. load turns its key into an offset and a limit, slices that cached list
 * and asks mediaStoreSource only for the rows still missing, so both sources read as one list
 * indexed by offset. getRefreshKey maps an anchor back to a page's offset.
 */
package app.music

import android.content.ContentResolver
import android.database.sqlite.SQLiteDatabase
import android.util.Log
import androidx.paging.PagingSource
import androidx.paging.PagingState
import app.media.data.QueryKey
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import model.ContactFilterParams

/**
 * Pages the picker's tracks: the app's own MusicID3 rows first, then the MediaStore rows, both
 * under the same search, category, hidden folders and sort. The key is the offset into that
 * joined list.
 */
class MusicRepositoryImpl(
    resolver: ContentResolver,
    database: SQLiteDatabase,
    val key: QueryKey
) : PagingSource<Int, ContactFilterParams>() {

    private val mediaStoreSource = MusicPagingSource(resolver, key)
    private val internalSource = MusicTrackPagingSource(database, key)

    /** The MusicID3 rows of this generation, read once. */
    private var tracks: List<ContactFilterParams>? = null

    @Suppress("UNCHECKED_CAST")
    suspend fun fetchTracks(): List<ContactFilterParams> {
        // tracks is set only after a complete read, so a read that throws is retried on the next
        // load.
        tracks?.let { return it }
        val loaded = withContext(Dispatchers.IO) {
            val all = ArrayList<ContactFilterParams>()
            var offset = 0
            while (true) {
                val page = internalSource.loadTracks(offset, INTERNAL_PAGE) as List<ContactFilterParams>
                all.addAll(page)
                // A short block ends the read: 1200 rows come as 500, 500, 200.
                if (page.size < INTERNAL_PAGE) break
                offset += page.size
            }
            all
        }
        tracks = loaded
        return loaded
    }

    @Suppress("UNCHECKED_CAST")
    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, ContactFilterParams> {
        val requested = params.key ?: 0
        // A prepend takes the rows just before the key: key 40 with loadSize 20 gives offset 20
        // and limit 20; key 10 gives offset 0 and limit 10.
        val offset = if (params is LoadParams.Prepend) maxOf(0, requested - params.loadSize) else requested
        val limit = if (params is LoadParams.Prepend) requested - offset else params.loadSize
        return try {
            val internal = fetchTracks()
            val page = ArrayList<ContactFilterParams>(limit)
            if (offset < internal.size) {
                page.addAll(internal.subList(offset, minOf(internal.size, offset + limit)))
            }
            if (page.size < limit) {
                // With 30 internal rows, offset 20 and limit 20 take internal rows 20..29 and then
                // MediaStore rows from 0; offset 40 starts MediaStore at 10.
                val mediaOffset = maxOf(0, offset - internal.size)
                val rows = withContext(Dispatchers.IO) {
                    mediaStoreSource.queryPage(mediaOffset, limit - page.size) as List<ContactFilterParams>?
                }
                if (rows != null) page.addAll(rows)
            }
            val prevKey = if (offset > 0) offset else null
            // A short page, also when queryPage returns null, sets no next key and ends appending.
            val nextKey = if (page.size >= limit) offset + page.size else null
            LoadResult.Page(page, prevKey, nextKey)
        } catch (e: Exception) {
            Log.e("MusicRepositoryImpl", "Error loading page at offset=$offset", e)
            LoadResult.Error(e)
        }
    }

    /** The page around the anchor, by the same offsets load() uses. */
    override fun getRefreshKey(state: PagingState<Int, ContactFilterParams>): Int? {
        val anchor = state.anchorPosition ?: return null
        val page = state.closestPageToPosition(anchor) ?: return null
        return page.prevKey ?: page.nextKey?.minus(page.data.size)?.coerceAtLeast(0)
    }

    companion object {
        private const val INTERNAL_PAGE = 500
    }
}
