/*
 * Builds the picker's list on the IO dispatcher from three sources in a fixed order: the app's own
 * database table, then device audio flagged as ringtone, alarm or notification, then device music.
 * Each source is read into its own list inside its own try, so a failing query drops only that
 * section and logs the error. A section with no rows gets no header. populate hands the finished
 * list to the activity, hides the progress bar and asks the activity to filter.
 */
package app.contacts.ringtone

import android.content.ContentUris
import android.net.Uri
import android.provider.MediaStore
import android.util.Log
import android.view.View
import com.zalledex.ringtone.R
import com.zalledex.ringtone.ui.contact.RingtonePickerActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File

/**
 * Ringtone loading operations composed into RingtonePickerActivity.
 */
class RingtoneLoader(private val activity: RingtonePickerActivity) {

    /**
     * Example: two app rows and no device audio give [header, ringtone, ringtone]; if every source
     * is empty or fails, the result is an empty list.
     */
    internal suspend fun loadRingtones(): MutableList<RingtoneItem> = withContext(Dispatchers.IO) {
        val allRingtones = mutableListOf<RingtoneItem>()

        val appRingtones = mutableListOf<Ringtone2>()
        try {
            val db = activity.ringtoneManager.readableDatabase
            // The _data column holds a file path, which becomes a file uri below.
            val projection = arrayOf("_id", "title", "_data")
            val cursor = db.query(
                "MusicID3", projection, null, null, null, null,
                "_id DESC"
            )
            cursor?.use {
                val idColumn = it.getColumnIndexOrThrow("_id")
                val titleColumn = it.getColumnIndexOrThrow("title")
                val dataColumn = it.getColumnIndexOrThrow("_data")
                while (it.moveToNext()) {
                    val id = it.getLong(idColumn)
                    val title = it.getString(titleColumn) ?: "Unknown"
                    val data = it.getString(dataColumn)
                    // Rows without a _data value are skipped because that path becomes the (file) uri.
                    if (!data.isNullOrEmpty()) {
                        appRingtones.add(
                            Ringtone2(
                                ringtoneId = id, title = title, uri = Uri.fromFile(File(data)).toString(), fromApp = true
                            )
                        )
                    }
                }
            }
        } catch (e: Exception) {
            Log.e("RingtonePickerActivity", "Error loading app ringtones", e)
        }
        if (appRingtones.isNotEmpty()) {
            allRingtones.add(HeaderItem(activity.getString(R.string.ringtones_from_app)))
            allRingtones.addAll(appRingtones)
        }

        val systemRingtones = mutableListOf<Ringtone2>()
        try {
            // Only id and title are read, because the playable uri is rebuilt from the id.
            val projection = arrayOf(MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE)
            // A row qualifies if any one of the three flags is set.
            val selection =
                "${MediaStore.Audio.Media.IS_RINGTONE} = 1 OR ${MediaStore.Audio.Media.IS_ALARM} = 1 OR ${MediaStore.Audio.Media.IS_NOTIFICATION} = 1"
            val cursor = activity.contentResolver.query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection,
                selection, null, "${MediaStore.Audio.Media.TITLE} ASC"
            )
            cursor?.use {
                val idColumn = it.getColumnIndexOrThrow(MediaStore.Audio.Media._ID)
                val titleColumn = it.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE)
                while (it.moveToNext()) {
                    val id = it.getLong(idColumn)
                    val title = it.getString(titleColumn) ?: "Unknown"
                    // For example, id 42 yields the external audio content uri with /42 appended.
                    val uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id)
                    systemRingtones.add(
                        Ringtone2(
                            ringtoneId = id, title = title, uri = uri.toString(), fromApp = false
                        )
                    )
                }
            }
        } catch (e: Exception) {
            Log.e("RingtonePickerActivity", "Error loading device ringtones", e)
        }
        if (systemRingtones.isNotEmpty()) {
            allRingtones.add(HeaderItem(activity.getString(R.string.ringtones_from_device)))
            allRingtones.addAll(systemRingtones)
        }

        val systemMusic = mutableListOf<Ringtone2>()
        try {
            val projection = arrayOf(
                MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.ARTIST
            )
            // No row is excluded across queries, so a file flagged as both music and ringtone
            // appears in both device sections.
            val selection = "${MediaStore.Audio.Media.IS_MUSIC} = 1"
            val cursor = activity.contentResolver.query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection,
                selection, null, "${MediaStore.Audio.Media.TITLE} ASC"
            )
            cursor?.use {
                val idColumn = it.getColumnIndexOrThrow(MediaStore.Audio.Media._ID)
                val titleColumn = it.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE)
                val artistColumn = it.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST)
                while (it.moveToNext()) {
                    val id = it.getLong(idColumn)
                    var title = it.getString(titleColumn) ?: "Unknown"
                    val artist = it.getString(artistColumn)
                    // Example: title "Song" with artist "Band" becomes "Song - Band"; an empty,
                    // null or "<unknown>" artist leaves just "Song".
                    if (!artist.isNullOrEmpty() && artist != "<unknown>") {
                        title = "$title - $artist"
                    }
                    val uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id)
                    systemMusic.add(
                        Ringtone2(
                            ringtoneId = id, title = title, uri = uri.toString(), fromApp = false
                        )
                    )
                }
            }
        } catch (e: Exception) {
            Log.e("RingtonePickerActivity", "Error loading device music", e)
        }
        if (systemMusic.isNotEmpty()) {
            allRingtones.add(HeaderItem(activity.getString(R.string.music_from_device)))
            allRingtones.addAll(systemMusic)
        }
        // The list becomes the value of withContext and therefore of loadRingtones.
        allRingtones
    }

    /**
     * The load runs on the IO dispatcher, and the view changes after it happen in the caller's
     * context, so this should be called from a main-thread coroutine.
     */
    internal suspend fun populate() {
        val allRingtones = loadRingtones()
        activity.allRingtones = allRingtones
        activity.progressBar.visibility = View.GONE
        activity.filterRingtones()
    }
}
