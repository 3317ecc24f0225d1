/*
 * Drives MusicPagingSource against a fake media provider that refuses chosen LIMIT values, to
 * check how a page load recovers. The provider is registered under the "media" authority and reads
 * LIMIT and OFFSET out of the sort clause. It throws when the LIMIT is in the shared rejected set,
 * which each test step reassigns before loading. load builds a new source and runs one 50-item
 * refresh at a given offset. The MusicRepositoryImpl log tag carries the retry outcome the test
 * reads. The SDK level is lowered during the test and set back to 35 after each one.
 */
package app.music

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.Build
import androidx.paging.PagingSource
import androidx.test.core.app.ApplicationProvider
import app.media.data.QueryKey
import app.picker.SnackbarMessage
import app.picker.SourceType
import kotlinx.coroutines.runBlocking
import model.ContactFilterParams
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class MusicPagingSourceTest {
    /** A media provider of 600 tracks that, like some OEM builds, rejects LIMIT values it dislikes in the sort clause. */
    class OemMedia : ContentProvider() {
        override fun onCreate() = true
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sortOrder: String?): Cursor {
            // Without a LIMIT clause m is null and all 600 rows come back from 0. For example,
            // "LIMIT 50 OFFSET 100" yields rows 100 to 149, and offset 580 with limit 50 stops at
            // row 599.
            val m = Regex("LIMIT (\\d+) OFFSET (\\d+)").find(sortOrder ?: "")
            if (m != null && m.groupValues[1] in rejected) throw IllegalArgumentException("bad sort order $sortOrder")
            val from = m?.groupValues?.get(2)?.toInt() ?: 0
            val to = m?.groupValues?.get(1)?.toInt()?.let { minOf(600, from + it) } ?: 600
            val cursor = MatrixCursor(projection)
            for (i in from until to) {
                // Each requested column gets a value by name. The title is T plus a zero-padded
                // three-digit index (T000 to T599), so text order matches numeric order. Columns
                // not listed get the index as a long.
                cursor.addRow(projection!!.map { col ->
                    when (col) {
                        "title" -> "T%03d".format(i); "_data" -> "/sdcard/Music/t$i.mp3"; "artist", "album" -> "x"
                        else -> i.toLong()
                    }
                })
            }
            return cursor
        }
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
    }

    /**
     * The result is cast to a Page, so an error result fails here instead of in an assertion.
     */
    private fun load(offset: Int): PagingSource.LoadResult.Page<Int, ContactFilterParams> {
        val key = QueryKey("", SnackbarMessage.TITLE, SourceType.ALL, emptySet(), "", "en_US")
        val source = MusicPagingSource(ApplicationProvider.getApplicationContext<android.app.Application>().contentResolver, key)
        @Suppress("UNCHECKED_CAST")
        return runBlocking { source.load(PagingSource.LoadParams.Refresh(offset, 50, false)) } as PagingSource.LoadResult.Page<Int, ContactFilterParams>
    }

    @After
    fun sdk() = ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 35)

    @Test
    fun rejectedLimitRetriesSmallerChunksThenFallsBackToCappedFullLoad() {
        // Level 25 is set before any load. The @After method resets it so later tests see 35.
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 25)
        Robolectric.setupContentProvider(OemMedia::class.java, "media")
        // Only LIMIT 50 is refused, so the source has to retry with another size. The log shows
        // 100 items came back, and the page keeps the 50 starting at T100, with the next key at
        // 150.
        rejected = setOf("50")
        val retried = load(100)
        assertEquals("T100", retried.data[0].title)
        assertEquals(50, retried.data.size)
        assertEquals(150, retried.nextKey)
        assertTrue(ShadowLog.getLogsForTag("MusicRepositoryImpl").last().msg.contains("retrySuccess=true, items=100"))

        // Refusing 50, 100 and 25 leaves no retry that succeeds. The log reports a full load
        // capped at 500 items, and the first page is its first 50.
        rejected = setOf("50", "100", "25")
        val first = load(0)
        assertEquals(listOf("T000", "T049"), listOf(first.data.first().title, first.data.last().title))
        assertTrue(ShadowLog.getLogsForTag("MusicRepositoryImpl").last().msg.contains("retrySuccess=false, items=500"))
        // no way to reach a later offset: the page is empty and paging stops
        val later = load(50)
        assertEquals(0, later.data.size)
        assertNull(later.nextKey)
    }

    companion object {
        /**
         * Static, so the provider instance that Robolectric creates reads whatever value the
         * current test step has set.
         */
        @JvmStatic var rejected: Set<String> = emptySet()
    }
}
