/*
 * Checks which tracks the repository's query loader lists for the downloaded source, using a small
 * library written straight into the music database's MusicID3 table before each test. Each test
 * passes RingtoneQueryLoader a query, a source type, a sort and a set of hidden folders, collects
 * the titles it emits, and compares them in order. The setup has to run first so that the
 * repository and its rows exist. All three rows sit under Music/RingtoneMaker.
 */
package app.media.data

import android.content.ContentValues
import android.os.Environment
import androidx.test.core.app.ApplicationProvider
import app.picker.SnackbarMessage
import app.picker.SourceType
import app.ringtone.MusicDatabaseHelper
import com.zalledex.ringtone.host.MediaInput
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.runBlocking
import model.ContactFilterParams
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class MusicRepositoryTest {
    private lateinit var repo: MusicRepository
    /**
     * Base path of the rows' _data values, so the row paths and the hidden-folder set lie in the
     * same storage tree.
     */
    private val music = Environment.getExternalStorageDirectory().path + "/Music"

    @Before
    fun library() {
        val app = ApplicationProvider.getApplicationContext<android.app.Application>()
        MediaInput.load(app, File("src/test/resources/media"))
        repo = MusicRepository(app, MusicDatabaseHelper(app))
        val db = repo.database.writableDatabase
        // Local helper that inserts one row with the columns the loader reads. track and is_music
        // are the same for every row, so the rows differ only in title, path, artist, album and
        // duration.
        fun id3(title: String, path: String, artist: String, album: String, duration: Long) =
            db.insert("MusicID3", null, ContentValues().apply {
                put("title", title); put("_data", path); put("artist", artist); put("album", album)
                put("duration", duration); put("track", "1"); put("is_music", 1)
            })
        id3("Made Tone", "$music/RingtoneMaker/made.mp3", "ringtone maker", "Zed", 5000)
        id3("Got Tone", "$music/RingtoneMaker/got.mp3", "Server", "Alpha", 30000)
        // "temp" shares its folder with the other two rows, so only its title can keep it out of
        // the downloaded list, as the first test expects.
        id3("temp", "$music/RingtoneMaker/temp.mp3", "Server", "X", 1000)
    }

    /**
     * Runs the loader once inside runBlocking and appends every title of every emitted list to one
     * flat list. If the loader emitted more than one list, titles would appear twice in the
     * result.
     */
    private fun titles(query: String, type: SourceType, sort: SnackbarMessage, hidden: Set<String> = emptySet()): List<String> {
        val out = ArrayList<String>()
        runBlocking {
            RingtoneQueryLoader(repo, query, hidden, type, sort).invoke(FlowCollector { list: List<ContactFilterParams> -> list.mapTo(out) { it.title } })
        }
        return out
    }

    @Test
    fun downloadedAreTheRingtoneMakerFolderWithoutScratchTitles() {
        // downloaded = under RingtoneMaker/; the editor's scratch file "temp" there is left out
        assertEquals(listOf("Got Tone", "Made Tone"), titles("", SourceType.DOWNLOADED, SnackbarMessage.TITLE))
    }

    @Test
    fun hiddenFolderLeavesItsSiblingsOwnTracksShown() {
        // hiding Music/Ringtone leaves Music/RingtoneMaker's own tracks in the list
        assertEquals(listOf("Got Tone", "Made Tone"), titles("", SourceType.DOWNLOADED, SnackbarMessage.TITLE, setOf("$music/Ringtone")))
    }
}
