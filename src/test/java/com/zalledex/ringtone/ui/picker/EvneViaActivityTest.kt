/*
 * Tests the launcher activity EvneViaActivity end to end. device() publishes the files under
 * src/test/resources/media, installs HostAudio and registers a contacts provider before each test.
 * Most tests then grant the audio and contact permissions and call start(), which launches through
 * the package's launch intent and waits for background queries. Rows are read through their
 * row_title views, and menu, dialogButton and shown all settle before returning, so assertions see
 * the finished result. In these tests uris[0] is Alpha Tone and uris[1] is Beta Song.
 */
package com.zalledex.ringtone.ui.picker

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.ContentValues
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.AnimationDrawable
import android.media.RingtoneManager
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.provider.ContactsContract
import android.provider.MediaStore
import android.provider.Settings
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SearchView
import androidx.core.graphics.ColorUtils
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import app.picker.MaterialMusicSelectAdapter
import app.picker.PausedState
import app.picker.PlayStarted
import app.ringtone.AppConstants
import app.ringtone.MusicDatabaseHelper
import com.google.android.material.card.MaterialCardView
import com.google.android.material.tabs.TabLayout
import com.zalledex.ringtone.R
import com.zalledex.ringtone.host.ContactsProvider
import com.zalledex.ringtone.host.HostAudio
import com.zalledex.ringtone.host.MediaInput
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class EvneViaActivityTest {
    private val app: Application = ApplicationProvider.getApplicationContext()
    /**
     * Path of the Music folder on external storage; own tracks placed under it show in the
     * library.
     */
    private val music = Environment.getExternalStorageDirectory().path + "/Music"
    /**
     * In the order MediaInput published them: index 0 is Alpha Tone and index 1 is Beta Song.
     */
    private lateinit var uris: List<Uri>

    @Before
    fun device() {
        uris = MediaInput.load(app, File("src/test/resources/media"))
        HostAudio.install(app)
        ContactsProvider.register()
    }

    private fun grant() = shadowOf(app).grantPermissions(
        Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS
    )

    /**
     * Inserts one of the app's own tracks with album "Own", a 4000 ms duration and is_music set.
     */
    private fun id3(title: String, path: String, artist: String) = MusicDatabaseHelper(app).writableDatabase.insert(
        "MusicID3", null, ContentValues().apply {
            put("title", title); put("_data", path); put("artist", artist); put("album", "Own"); put("duration", 4000); put("is_music", 1)
        }
    )

    /** The launcher activity, started as the launcher starts it; background queries settled. */
    private fun start(): EvneViaActivity {
        // The !! fails the test if the package has no launcher entry.
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        return settle(Robolectric.buildActivity(EvneViaActivity::class.java, intent).setup().get())
    }

    /**
     * Twenty-five rounds of a 40 ms sleep followed by draining the main looper, about 1 s in all,
     * so that work from background threads gets posted and run. Returns its argument, which lets
     * callers chain it.
     */
    private fun <T> settle(value: T): T {
        repeat(25) { Thread.sleep(40); shadowOf(Looper.getMainLooper()).idle() }
        return value
    }

    /**
     * The 480 × 2000 layout attaches the rows. Only children holding a row_title count, so other
     * children such as the load-state footer are skipped.
     */
    private fun rows(a: EvneViaActivity): List<View> {
        val rv = a.binding.recyclerView
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 480, 2000)
        return (0 until rv.childCount).map { rv.getChildAt(it) }.filter { it.findViewById<View>(R.id.row_title) != null }
    }

    /**
     * Settles first, then reads the titles, so the list reflects the latest change.
     */
    private fun shown(a: EvneViaActivity) = settle(Unit).let { titles(a) }

    private fun titles(a: EvneViaActivity) = rows(a).map { it.findViewById<TextView>(R.id.row_title)!!.text.toString() }

    /** Long-press on the row, then the context-menu entry. */
    private fun menu(a: EvneViaActivity, row: Int, item: Int) {
        // The long press opens the row's context menu, and any dialog it raised is dismissed. The
        // chosen entry is then passed straight to onContextItemSelected.
        rows(a)[row].performLongClick()
        ShadowDialog.getLatestDialog()?.dismiss()
        a.onContextItemSelected(RoboMenuItem(item))
        settle(Unit)
    }

    /**
     * Sets this app's WRITE_SETTINGS app-op mode, which decides whether the screen must send the
     * user to the system settings first.
     */
    private fun writeSettings(mode: Int) = shadowOf(app.getSystemService(android.app.AppOpsManager::class.java))
        .setMode(android.app.AppOpsManager.OPSTR_WRITE_SETTINGS, android.os.Process.myUid(), app.packageName, mode)

    private fun message(d: AlertDialog) = d.findViewById<TextView>(android.R.id.message)!!.text.toString()

    /**
     * Presses the button on the most recent dialog, then settles.
     */
    private fun dialogButton(which: Int) = settle((ShadowDialog.getLatestDialog() as AlertDialog).getButton(which).performClick())

    @Test
    fun startShowsLibraryWithOwnTracksWithoutHiddenFolders() {
        grant()
        // Secret sits under /sdcard/Hide, which is entered in the Folder table, so it must not be
        // listed.
        id3("Made Tone", "$music/RingtoneMaker/made.mp3", app.getString(R.string.artist_name))
        id3("Secret", "/sdcard/Hide/secret.mp3", "Nobody")
        MusicDatabaseHelper(app).writableDatabase.insert("Folder", null, ContentValues().apply { put("path", "/sdcard/Hide") })
        val a = start()
        assertEquals(listOf("Alpha Tone", "Beta Song", "Made Tone"), titles(a))
        // The subtitle reads "artist • m:ss"; Alpha Tone is 2 s long.
        assertEquals("Test Artist • 0:02", rows(a)[0].findViewById<TextView>(R.id.row_subtitle)!!.text.toString())
        // Tab 1 shows only the track under Music/RingtoneMaker with the app's artist name; tab 0
        // brings back all three.
        a.binding.tabLayout.getTabAt(1)!!.select()
        assertEquals(listOf("Made Tone"), shown(a))
        a.binding.tabLayout.getTabAt(0)!!.select()
        assertEquals(3, shown(a).size)
    }

    @Test
    @Config(qualifiers = "night")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun darkModeRowsKeepTitleAndTypeIconReadable() {
        grant()
        // Marks Alpha Tone as a ringtone, so its row must get a different background from Beta
        // Song's.
        app.contentResolver.update(uris[0], ContentValues().apply { put(MediaStore.Audio.Media.IS_RINGTONE, 1) }, null, null)
        val a = start()
        val cards = rows(a).map { it as MaterialCardView }
        val backgrounds = cards.map { it.cardBackgroundColor.defaultColor }
        assertTrue(backgrounds.toString(), backgrounds[0] != backgrounds[1])
        cards.forEachIndexed { i, card ->
            val title = card.findViewById<TextView>(R.id.row_title)!!.currentTextColor
            // 4.5:1 is the WCAG contrast minimum for normal text.
            assertTrue(ColorUtils.calculateContrast(title, backgrounds[i]) > 4.5)
            val icon = card.findViewById<ImageView>(R.id.row_icon)!!.drawable
            val bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888)
            icon.setBounds(0, 0, 40, 40)
            icon.draw(Canvas(bitmap))
            // Scans the 40 × 40 = 1600 pixels row by row for the first fully opaque one; first
            // throws if there is none.
            val ink = (0 until 1600).map { bitmap.getPixel(it % 40, it / 40) }.first { Color.alpha(it) == 255 }
            // 3:1 is the WCAG contrast minimum for graphics.
            assertTrue(ColorUtils.calculateContrast(ink, backgrounds[i]) > 3)
        }
    }

    @Test
    fun largeLibraryIsPagedWithLoadStateFooter() {
        grant()
        val db = MusicDatabaseHelper(app).writableDatabase
        db.beginTransaction()
        // 2001 tracks in one transaction. The zero-padded titles ("Track 0000" to "Track 2000")
        // sort as numbers, so Track 0000 comes first.
        for (i in 0 until 2001) {
            db.insert("MusicID3", null, ContentValues().apply {
                put("title", "Track %04d".format(i)); put("_data", "$music/own/t$i.mp3"); put("artist", "A"); put("duration", 1000)
            })
        }
        db.setTransactionSuccessful()
        db.endTransaction()
        val a = start()
        assertTrue(a.showingContacts)
        val concat = a.binding.recyclerView.adapter as ConcatAdapter
        assertTrue(concat.adapters[0] is MaterialMusicSelectAdapter)
        assertEquals("Track 0000", titles(a)[0])
        // At least 50 of the 2001 tracks are loaded into the adapter.
        assertTrue(a.contactAdapter!!.itemCount >= 50)
        assertEquals(View.GONE, a.binding.emptyView.visibility)
        // a failed load shows its error and a retry button; retry loads again
        db.execSQL("ALTER TABLE MusicID3 RENAME TO Gone")
        a.viewModel.refresh()
        settle(Unit)
        assertEquals(View.VISIBLE, a.binding.retryButton.visibility)
        assertTrue(a.binding.emptyText.text.contains("MusicID3"))
        db.execSQL("ALTER TABLE Gone RENAME TO MusicID3")
        // Once the table has its name back, retry loads the list again and the empty view goes
        // away.
        a.binding.retryButton.performClick()
        assertEquals("Track 0000", shown(a)[0])
        assertEquals(View.GONE, a.binding.emptyView.visibility)
    }

    @Test
    fun searchFiltersAndSortReorders() {
        grant()
        val a = start()
        val search = a.binding.toolbar.menu.findItem(R.id.action_search)
        search.expandActionView()
        (search.actionView as SearchView).setQuery("an", false)
        assertEquals(listOf("Beta Song"), shown(a))
        (search.actionView as SearchView).setQuery("", false)
        // Sorting by duration: Alpha Tone at 2 s, Beta Song at about 3 s and Long One at 4000 ms
        // come out in that ascending order.
        a.onOptionsItemSelected(RoboMenuItem(R.id.sort_duration))
        id3("Long One", "$music/long.mp3", "Z")
        a.viewModel.refresh()
        assertEquals(listOf("Alpha Tone", "Beta Song", "Long One"), shown(a))
        a.onOptionsItemSelected(RoboMenuItem(R.id.sort_artist))
        // Sorting by artist puts Beta Song ahead of Alpha Tone's "Test Artist", with artist "Z"
        // last.
        assertEquals(listOf("Beta Song", "Alpha Tone", "Long One"), shown(a))
        // the order chosen in settings applies on the return from there
        shadowOf(a).clickMenuItem(R.id.action_settings)
        // Set while the settings screen is open; returning from it applies key "0", which gives
        // the title order.
        AppConstants.defaultSortKey = "0"
        shadowOf(a).receiveResult(shadowOf(a).nextStartedActivity, Activity.RESULT_OK, null)
        assertEquals(listOf("Alpha Tone", "Beta Song", "Long One"), shown(a))
    }

    @Test
    fun tapPreviewsTrackAndTapAgainPauses() {
        grant()
        val a = start()
        rows(a)[1].performClick()
        settle(Unit)
        val id = idOf(uris[1])
        // The controller's public state names the playing track by its media id.
        assertEquals(PlayStarted(id), a.mediaPlayerController.publicState.value)
        assertTrue(rows(a)[1].findViewById<ImageView>(R.id.row_icon)!!.drawable is AnimationDrawable)
        // Beta Song lasts about 3 s, with 0.3 s allowed either way.
        assertEquals(3.0, a.mediaPlayerController.player!!.duration / 1000.0, 0.3)
        rows(a)[1].performClick()
        settle(Unit)
        // A second tap on the same row pauses rather than stops, and Alpha Tone's row shows no
        // animation.
        assertEquals(PausedState(id), a.mediaPlayerController.publicState.value)
        assertTrue(rows(a)[0].findViewById<ImageView>(R.id.row_icon)!!.drawable !is AnimationDrawable)
    }

    @Test
    fun swipeRightOrMenuOpensTheEditor() {
        grant()
        val a = start()
        val rv = a.binding.recyclerView
        val row = rows(a)[1]
        val y = row.top + row.height / 2f
        val t = android.os.SystemClock.uptimeMillis()
        // A swipe across the full 480 px width: down at x = 20, then ten moves of 46 px each, then
        // up at 480, all within 120 ms.
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20f, y, 0))
        for (i in 1..10) rv.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 20f + 46f * i, y, 0))
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 480f, y, 0))
        settle(Unit)
        // Lets delayed tasks due within 1 s run, so the swipe's follow-up starts the editor.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
        val edit = shadowOf(a).nextStartedActivity
        assertEquals("com.zalledex.ringtone.RingdroidEditActivity", edit.component!!.className)
        assertEquals(Intent.ACTION_EDIT, edit.action)
        assertTrue(edit.getStringExtra("file_path")!!.endsWith(".mp3"))
        // The context-menu edit on row 0 starts the editor with Alpha Tone's URI as its data.
        menu(a, 0, R.id.item_edit)
        assertEquals(uris[0], shadowOf(a).nextStartedActivity.data)
    }

    @Test
    fun deleteWarnsAboutContactsThenResetsThemAndRemovesTrack() {
        grant()
        val contacts = File.createTempFile("contacts", ".txt")
        // Ann Lee's ringtone is Alpha Tone; Bob Roe has none.
        contacts.writeText("Ann Lee|5550101||${uris[0]}\nBob Roe|5550102||\n")
        ContactsProvider.register().load(contacts)
        val a = start()
        menu(a, 0, R.id.item_delete)
        val warning = ShadowDialog.getLatestDialog() as AlertDialog
        // The warning names both the track and the contact that uses it.
        assertEquals(a.getString(R.string.picker_delete_contacts_message, "Alpha Tone", "Ann Lee"), message(warning))
        dialogButton(AlertDialog.BUTTON_POSITIVE)
        assertEquals(listOf("Beta Song"), shown(a))
        app.contentResolver.query(ContactsContract.Contacts.CONTENT_URI, arrayOf("display_name", "custom_ringtone"), null, null, null)!!.use {
            // After the delete, every contact's ringtone is null; the contact's name is the
            // failure message.
            while (it.moveToNext()) assertNull(it.getString(0), it.getString(1))
        }
        // Alpha Tone's MediaStore row is gone.
        app.contentResolver.query(uris[0], null, null, null, null)!!.use { assertEquals(0, it.count) }
        // no contact uses Beta Song: the plain confirmation
        menu(a, 0, R.id.item_delete)
        assertEquals(a.getString(R.string.picker_delete_message, "Beta Song"), message(ShadowDialog.getLatestDialog() as AlertDialog))
    }

    @Test
    fun setAsDefaultAsksForWriteSettingsFirst() {
        grant()
        // With MODE_ERRORED, setting a default first brings up the rationale dialog.
        writeSettings(android.app.AppOpsManager.MODE_ERRORED)
        val a = start()
        menu(a, 1, R.id.item_set_alarm)
        assertEquals(a.getString(R.string.permission_write_settings_rationale), message(ShadowDialog.getLatestDialog() as AlertDialog))
        dialogButton(AlertDialog.BUTTON_POSITIVE)
        val settings = shadowOf(a).nextStartedActivity
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, settings.action)
        writeSettings(android.app.AppOpsManager.MODE_ALLOWED)
        // The permission is granted before the result arrives, so the return completes the pending
        // alarm set.
        shadowOf(a).receiveResult(settings, Activity.RESULT_OK, null)
        settle(Unit)
        // Row 1 is Beta Song, so the alarm default becomes uris[1].
        assertEquals(uris[1], RingtoneManager.getActualDefaultRingtoneUri(a, RingtoneManager.TYPE_ALARM))
        assertEquals(a.getString(R.string.set_as_default_success, a.getString(R.string.alarm)), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun assignToContactAndShareByEmail() {
        grant()
        val a = start()
        menu(a, 0, R.id.item_assign_contact)
        val choose = shadowOf(a).nextStartedActivity
        assertEquals("com.zalledex.ringtone.ChooseContactActivity", choose.component!!.className)
        assertEquals(uris[0], choose.data)
        menu(a, 0, R.id.item_share)
        val send = shadowOf(a).nextStartedActivity.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("audio/mp3", send.type)
        // The picked app may read the file, not write it.
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, send.flags and (Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION))
        val stream = send.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!
        assertEquals(app.packageName + ".fileprovider", stream.authority)
        // The !! fails if the provider yields no stream, and the read shows the shared file can be
        // opened and read.
        assertNotNull(app.contentResolver.openInputStream(stream)!!.use { it.read() })
    }

    @Test
    fun listWaitsForStoragePermissionAndDenialOffersGrant() {
        // Without permissions the list stays hidden, and READ_MEDIA_AUDIO alone is requested.
        val a = start()
        assertEquals(View.GONE, a.binding.recyclerView.visibility)
        val request = shadowOf(a).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.READ_MEDIA_AUDIO), request.requestedPermissions.toList())
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
        // -1 is PERMISSION_DENIED.
        a.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(-1))
        settle(Unit)
        assertEquals(a.getString(R.string.permission_storage_required_text), a.binding.emptyText.text.toString())
        assertEquals(View.VISIBLE, a.binding.grantButton.visibility)
        a.binding.grantButton.performClick()
        dialogButton(AlertDialog.BUTTON_POSITIVE)
        val settings = shadowOf(a).nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.action)
        grant()
        // Even a cancelled return from the app's settings checks the permission again, and because
        // it is now granted, the list loads.
        shadowOf(a).receiveResult(settings, Activity.RESULT_CANCELED, null)
        assertEquals(listOf("Alpha Tone", "Beta Song"), shown(a))
        assertEquals(View.GONE, a.binding.grantButton.visibility)
    }

    @Test
    fun menuOpensEachOtherScreen() {
        grant()
        app.contentResolver.update(uris[0], ContentValues().apply { put(MediaStore.Audio.AudioColumns.IS_RINGTONE, 1) }, null, null)
        val a = start()
        // Each menu id maps to the class name, relative to com.zalledex.ringtone, of the screen it
        // must start.
        val screens = mapOf(
            R.id.action_record to "myrecorder.SoundRecorder", R.id.action_tts to "tts.TextToSpeechActivity",
            R.id.action_voice_changer to "voicechanger.VoiceChangerActivity", R.id.action_browse_files to "filebrowser.AndroidFileBrowser",
            R.id.action_online to "download.ImageGridActivity", R.id.action_contacts to "ContactManager",
            R.id.action_contact_manager to "ui.contact.ContactManagerActivity", R.id.action_system_sounds to "ui.systemsound.SystemSoundManagerActivity",
            R.id.action_scan to "util.ScanMusic", R.id.action_hidden_folders to "filebrowser.HiddenFolderList",
            R.id.action_theme to "util.ThemeSelectorActivity", R.id.action_color to "util.ColorPickerActivity",
            R.id.action_settings to "util.SettingsActivity", R.id.action_recommend to "util.AppRecommendActivity",
            R.id.item_edit_tag to "util.EditTagActivity", R.id.item_advanced to "AdvanceSetting"
        )
        for ((item, screen) in screens) {
            // The edit-tag and advanced entries come from row 0's context menu; all the others
            // come from the options menu.
            if (item == R.id.item_edit_tag || item == R.id.item_advanced) menu(a, 0, item) else shadowOf(a).clickMenuItem(item)
            val intent = shadowOf(a).nextStartedActivity
            assertEquals("com.zalledex.ringtone.$screen", intent.component!!.className)
            // the tag editor picks its reader by the extension it is given
            if (item == R.id.item_edit_tag) assertEquals("mp3", intent.getStringExtra("type"))
            // Each screen is built with the very intent it was started with. It must not finish on
            // its own and is then torn down before the next one.
            val opened = Robolectric.buildActivity(Class.forName(intent.component!!.className).asSubclass(Activity::class.java), intent).setup()
            // the colour picker's buttons carry their words
            if (item == R.id.action_color) assertEquals("Save", opened.get().findViewById<TextView>(R.id.button_save)!!.text.toString())
            assertTrue(screen, !opened.get().isFinishing)
            // Row 0 was marked as a ringtone above, so the advanced screen opens with its ringtone
            // option checked.
            if (item == R.id.item_advanced) assertTrue(opened.get().findViewById<android.widget.RadioButton>(R.id.rbRingtone)!!.isChecked)
            opened.pause().stop().destroy()
        }
    }

    private fun idOf(uri: Uri): Long = android.content.ContentUris.parseId(uri)
}
