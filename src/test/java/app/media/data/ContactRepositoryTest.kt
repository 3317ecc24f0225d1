package app.media.data

import android.content.ContentValues
import android.media.RingtoneManager
import android.net.Uri
import android.provider.ContactsContract
import android.provider.MediaStore
import androidx.test.core.app.ApplicationProvider
import com.zalledex.ringtone.host.ContactsFixture
import com.zalledex.ringtone.host.ContactsFixture.await
import com.zalledex.ringtone.host.ContactsFixture.ringtone
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

@RunWith(RobolectricTestRunner::class)
class ContactRepositoryTest {
    private val context = ApplicationProvider.getApplicationContext<android.app.Application>()

    @Test
    fun contactsGroupsAndTitles() {
        val bell = context.contentResolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
            ContentValues().apply { put(MediaStore.MediaColumns.TITLE, "Bell"); put(MediaStore.MediaColumns.DISPLAY_NAME, "bell.mp3") })
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, bell), ShadowMediaPlayer.MediaInfo(1000, 0))
        ContactsFixture.load("zed|1|Team|$bell", "Amy|2|Team|content://media/external/audio/media/99", "Bo|3||", "Nophone||Team|")
        context.contentResolver.update(ContactsContract.Contacts.CONTENT_URI, ContentValues().apply { put("starred", 1) },
            "display_name = ?", arrayOf("Bo"))
        val repo = ContactRepository(context)

        // Phone contacts only, starred first, then by name ignoring case.
        val contacts = repo.loadContacts()
        assertEquals(listOf("Bo", "Amy", "zed"), contacts.map { it.name })
        assertEquals("Bell", contacts[2].ringtoneTitle)
        // A ringtone without a real title keeps its URI but does not count as a custom ringtone.
        assertFalse(contacts[1].hasCustomRingtone)
        assertEquals("content://media/external/audio/media/99", contacts[1].customRingtone)

        val team = repo.getAllGroups().single()
        assertEquals(3, team.memberCount)
        assertEquals(2, team.phoneMemberCount)
        assertEquals(listOf("Amy", "zed"), repo.getGroupMembers(team.id).map { it.name })
    }

    @Test
    fun bulkSetWithProgressResultHandlingAndReset() {
        ContactsFixture.load("A|1|Team|", "B|2|Team|", "C|3||content://media/external/audio/media/4")
        val repo = ContactRepository(context)
        val ids = listOf(ContactsFixture.id("A"), ContactsFixture.id("C"))
        val progress = ArrayList<Pair<Int, Int>>()
        var count = -1
        GlobalScope.launch(Dispatchers.IO) {
            count = repo.queryContacts(ids, "content://media/external/audio/media/8") { done, total -> progress.add(done to total) }
        }
        await { count >= 0 }
        assertEquals(2, count)
        assertEquals(listOf(1 to 2, 2 to 2), progress)
        assertEquals("content://media/external/audio/media/8", ringtone("C"))
        assertNull(ringtone("B"))

        // The group screen's "set all" reaches the members of its group only; the default URI clears.
        val team = repo.getAllGroups().single().id
        repo.handleRingtoneResult(Uri.parse("content://media/external/audio/media/9"), null, true, team)
        assertEquals("content://media/external/audio/media/9", ringtone("B"))
        assertEquals("content://media/external/audio/media/8", ringtone("C"))
        repo.handleRingtoneResult(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE), listOf(ContactsFixture.id("C")), false)
        assertNull(ringtone("C"))

        var report: Triple<Int, Int, Boolean>? = null
        repo.resetRingtonesToDefault(groupFilter = team) { cleared, total, all -> report = Triple(cleared, total, all) }
        assertEquals(Triple(2, 2, true), report)
        assertNull(ringtone("A"))
        assertNull(ringtone("B"))
    }
}
