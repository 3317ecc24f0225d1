/*
 * Loads audio tracks from two sources, the platform MediaStore and a local SQLite table named
 * MusicID3, and deletes tracks through the content resolver. Each source query builds a
 * parameterised WHERE clause from the supported extensions and the hidden folders, runs it, and
 * maps the cursor rows to ContactFilterParams with a reader matched to that source's columns.
 * MediaStore rows get a content URI and ID3 rows do not. filterExcluded applies the same
 * hidden-folder prefix rule in memory. Deletion turns a SecurityException into a
 * DeletePermissionException carrying an IntentSender when the platform offers a consent path, and
 * a Mutex guards a cached result that invalidateCache clears before bumping two StateFlow
 * counters.
 */
package app.media.data

import android.content.ContentUris
import android.content.Context
import android.content.IntentSender
import android.database.Cursor
import android.os.Build
import android.provider.MediaStore
import android.util.Log
import android.app.RecoverableSecurityException
import app.ringtone.MusicDatabaseHelper
import model.ContactFilterParams
import app.media.format.AudioFormats
import app.media.report.ErrorReporter
import com.zalledex.ringtone.R
import com.zalledex.ringtone.data.repository.DeletePermissionException
import java.util.Objects
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * Holds the context and database helper; the query helpers in the companion take the repository as
 * a parameter instead of being instance methods.
 */
class MusicRepository(
    val context: Context,
    @JvmField val database: MusicDatabaseHelper
) {

    companion object {
        /**
         * MediaStore columns requested for each track; readMediaStoreTracks looks up every one by
         * name, so getColumnIndexOrThrow throws IllegalArgumentException if any is absent from the
         * cursor.
         */
        @Suppress("InlinedApi")
        val AUDIO_PROJECTION = arrayOf(
            MediaStore.Audio.Media._ID,
            MediaStore.Audio.Media.TITLE,
            MediaStore.Audio.Media.DATA,
            MediaStore.Audio.Media.ALBUM,
            MediaStore.Audio.Media.ARTIST,
            MediaStore.Audio.Media.ARTIST_ID,
            MediaStore.Audio.Media.DURATION,
            MediaStore.Audio.Media.TRACK,
            MediaStore.Audio.Media.IS_RINGTONE,
            MediaStore.Audio.Media.IS_ALARM,
            MediaStore.Audio.Media.IS_NOTIFICATION,
            MediaStore.Audio.Media.IS_MUSIC,
            MediaStore.Audio.Media.SIZE
        )

        // Columns read from the ID3 table
        val ID3_PROJECTION = arrayOf(
            "_id",
            "title",
            "_data",
            "album",
            "artist",
            "artist_id",
            "duration",
            "track",
            "is_ringtone",
            "is_alarm",
            "is_notification",
            "is_music",
            "_size"
        )

        /**
         * Query MediaStore for audio files.
         */
        fun queryMediaStoreTracks(repo: MusicRepository, hiddenFolders: Set<String>): List<ContactFilterParams> {
            // The selection and its argument array are built together, so each ? placeholder lines
            // up with one argument in order.
            val (selection, selectionArgs) = buildMediaStoreSelection(hiddenFolders)
            // ContentResolver.query can return null; that case, like an empty cursor, yields an
            // empty list, and use closes the cursor once reading ends.
            return repo.resolver.query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                AUDIO_PROJECTION,
                selection,
                selectionArgs,
                null
            )?.use { cursor ->
                readMediaStoreTracks(cursor)
            } ?: emptyList()
        }

        /**
         * Query ID3 database for audio files.
         */
        fun queryId3Tracks(repo: MusicRepository, hiddenFolders: Set<String>): List<ContactFilterParams> {
            val database = repo.database.readableDatabase
            val (selection, selectionArgs) = buildId3Selection(hiddenFolders)
            // The three trailing nulls mean no GROUP BY, no HAVING and no ORDER BY, so row order
            // is whatever the database returns.
            return database.query(
                "MusicID3",
                ID3_PROJECTION,
                selection,
                selectionArgs,
                null, null, null
            )?.use { cursor ->
                readId3Tracks(cursor)
            } ?: emptyList()
        }

        /**
         * Build MediaStore selection with SQL filtering.
         * Values are passed as selection arguments.
         */
        fun buildMediaStoreSelection(hiddenFolders: Set<String>): Pair<String, Array<String>> {
            // From Android 10 the extension match runs on the display name instead of the path
            // column, while the exclusion clauses below still test the path column.
            val dataColumn = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                MediaStore.MediaColumns.DISPLAY_NAME
            } else {
                @Suppress("DEPRECATION")
                MediaStore.Audio.Media.DATA
            }

            val args = mutableListOf<String>()
            val builder = StringBuilder()

            // Example: with extensions e1 and e2 and the hidden folder /a/Hide, the result is
            // (((col LIKE ?) OR (col LIKE ?))) AND (_data NOT LIKE ?) AND (_data NOT LIKE ?) AND
            // (title != '') AND (title != 'temp'), with args %.e1, %.e2, %espeak-data/scratch%,
            // /a/Hide/%.
            builder.append("((")
            AudioFormats.supportedExtensions.forEachIndexed { index, type ->
                if (index > 0) builder.append(" OR ")
                builder.append("($dataColumn LIKE ?)")
                // Each extension becomes a suffix pattern, so an extension mp3 gives %.mp3, which
                // matches a name ending in .mp3 but not one that only contains mp3 elsewhere.
                args.add("%.$type")
            }
            builder.append(")) AND (")
            builder.append("${MediaStore.Audio.Media.DATA} NOT LIKE ?")
            // Files under any espeak-data/scratch directory are dropped whatever the hidden
            // folders are.
            args.add("%espeak-data/scratch%")

            // Each hidden folder adds one AND clause and one argument, so the argument count is
            // the number of extensions plus one plus the number of folders.
            hiddenFolders.forEach { folder ->
                val folderPath = if (folder.endsWith("/")) folder else "$folder/"
                builder.append(") AND (")
                builder.append("${MediaStore.Audio.Media.DATA} NOT LIKE ?")
                args.add("$folderPath%")
            }

            builder.append(") AND (")
            // The two title checks use fixed literals and add no arguments; a NULL title also
            // fails != in SQL, so it is dropped along with empty and temp titles.
            builder.append("${MediaStore.Audio.Media.TITLE} != '') AND (")
            builder.append("${MediaStore.Audio.Media.TITLE} != 'temp')")

            return Pair(builder.toString(), args.toTypedArray())
        }

        /**
         * Build ID3 database selection with SQL filtering.
         * Values are passed as selection arguments.
         */
        fun buildId3Selection(hiddenFolders: Set<String>): Pair<String, Array<String>> {
            // Same clause shape as buildMediaStoreSelection, but the extension match always uses
            // the _data path column whatever the Android version.
            val args = mutableListOf<String>()
            val builder = StringBuilder()

            builder.append("((")
            AudioFormats.supportedExtensions.forEachIndexed { index, type ->
                if (index > 0) builder.append(" OR ")
                builder.append("(_data LIKE ?)")
                // SQLite's LIKE is case-insensitive for ASCII by default, so a path ending in .MP3
                // also matches the pattern for mp3.
                args.add("%.$type")
            }
            builder.append(")) AND (")
            builder.append("_data NOT LIKE ?")
            args.add("%espeak-data/scratch%")

            // As in the MediaStore selection, a trailing slash is added and the folder is matched
            // as a prefix, so "/a/Hide" does not exclude "/a/Hidden/x.mp3".
            hiddenFolders.forEach { folder ->
                val folderPath = if (folder.endsWith("/")) folder else "$folder/"
                builder.append(") AND (")
                builder.append("_data NOT LIKE ?")
                args.add("$folderPath%")
            }

            builder.append(") AND (title != '') AND (title != 'temp')")

            return Pair(builder.toString(), args.toTypedArray())
        }

        /**
         * Drops tracks whose path lies inside one of the hidden folders.
         */
        fun filterExcluded(
            repo: MusicRepository,
            list: ArrayList<ContactFilterParams>,
            hiddenFolders: Set<String>
        ): List<ContactFilterParams> {
            // With no hidden folders the input list itself is returned, not a copy; otherwise a
            // new list is built.
            if (hiddenFolders.isEmpty()) return list

            // Folders get a trailing slash as in the SQL selections, so this in-memory test and
            // the query-side NOT LIKE prefix agree; /a/Hide/ then excludes /a/Hide/x.mp3.
            val normalizedExclusions = hiddenFolders.map { folder ->
                if (folder.endsWith("/")) folder else "$folder/"
            }

            val result = mutableListOf<ContactFilterParams>()
            for (item in list) {
                val itemPath = item.path
                // startsWith is case-sensitive, and a match against any one folder is enough to
                // exclude the track.
                val isExcluded = normalizedExclusions.any { exclusion ->
                    itemPath.startsWith(exclusion)
                }
                if (!isExcluded) {
                    result.add(item)
                }
            }
            return result
        }

        /**
         * Read tracks from MediaStore cursor.
         * Rows without a file path are skipped.
         */
        fun readMediaStoreTracks(cursor: Cursor): List<ContactFilterParams> {
            // moveToFirst returns false on an empty cursor; testing it first lets the do-while
            // below read the first row without a separate check.
            if (!cursor.moveToFirst()) {
                return emptyList()
            }

            // Cache column indices
            val columnIndexId = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID)
            val columnIndexTitle = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE)
            val columnIndexData = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA)
            val columnIndexAlbum = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM)
            val columnIndexArtist = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST)
            val columnIndexArtistId = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST_ID)
            val columnIndexDuration = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION)
            val columnIndexTrack = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TRACK)
            val columnIndexIsRingtone = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.IS_RINGTONE)
            val columnIndexIsAlarm = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.IS_ALARM)
            val columnIndexIsNotification = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.IS_NOTIFICATION)
            val columnIndexIsMusic = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.IS_MUSIC)
            val columnIndexSize = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE)

            // The capacity is the row count; rows skipped for a null path leave the list shorter
            // than that.
            val list = ArrayList<ContactFilterParams>(cursor.count)
            do {
                val id = cursor.getLong(columnIndexId)
                // continue inside a do-while jumps to the moveToNext condition, so a row with a
                // null path is skipped and the loop still advances.
                val data = cursor.getString(columnIndexData) ?: continue
                val uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id)
                // Null text columns become empty strings, and the flag columns, stored as
                // integers, become booleans through != 0.
                val params = ContactFilterParams(
                    id = id,
                    title = cursor.getString(columnIndexTitle) ?: "",
                    artistName = cursor.getString(columnIndexArtist) ?: "",
                    artistId = cursor.getLong(columnIndexArtistId),
                    album = cursor.getString(columnIndexAlbum) ?: "",
                    duration = cursor.getLong(columnIndexDuration),
                    trackNumber = cursor.getInt(columnIndexTrack),
                    path = data,
                    fileSize = cursor.getLong(columnIndexSize),
                    isRingtone = cursor.getInt(columnIndexIsRingtone) != 0,
                    isAlarm = cursor.getInt(columnIndexIsAlarm) != 0,
                    isNotification = cursor.getInt(columnIndexIsNotification) != 0,
                    isMusic = cursor.getInt(columnIndexIsMusic) != 0,
                    isId3 = false,
                    uri = uri
                )
                list.add(params)
            } while (cursor.moveToNext())

            return list
        }

        /**
         * Read tracks from ID3 database cursor.
         * Rows without a file path are skipped; a missing or non-numeric track becomes 0.
         */
        fun readId3Tracks(cursor: Cursor): List<ContactFilterParams> {
            if (!cursor.moveToFirst()) {
                return emptyList()
            }

            // Cache column indices
            val columnIndexId = cursor.getColumnIndexOrThrow("_id")
            val columnIndexTitle = cursor.getColumnIndexOrThrow("title")
            val columnIndexData = cursor.getColumnIndexOrThrow("_data")
            val columnIndexAlbum = cursor.getColumnIndexOrThrow("album")
            val columnIndexArtist = cursor.getColumnIndexOrThrow("artist")
            val columnIndexArtistId = cursor.getColumnIndexOrThrow("artist_id")
            val columnIndexDuration = cursor.getColumnIndexOrThrow("duration")
            val columnIndexTrack = cursor.getColumnIndexOrThrow("track")
            val columnIndexIsRingtone = cursor.getColumnIndexOrThrow("is_ringtone")
            val columnIndexIsAlarm = cursor.getColumnIndexOrThrow("is_alarm")
            val columnIndexIsNotification = cursor.getColumnIndexOrThrow("is_notification")
            val columnIndexIsMusic = cursor.getColumnIndexOrThrow("is_music")
            val columnIndexSize = cursor.getColumnIndexOrThrow("_size")

            val list = ArrayList<ContactFilterParams>(cursor.count)
            do {
                val id = cursor.getLong(columnIndexId)
                val path = cursor.getString(columnIndexData) ?: continue
                // isId3 true and a null uri mark the row as coming from the ID3 table.
                val params = ContactFilterParams(
                    id = id,
                    title = cursor.getString(columnIndexTitle) ?: "",
                    artistName = cursor.getString(columnIndexArtist) ?: "",
                    artistId = cursor.getLong(columnIndexArtistId),
                    album = cursor.getString(columnIndexAlbum) ?: "",
                    duration = cursor.getLong(columnIndexDuration),
                    trackNumber = cursor.getString(columnIndexTrack)?.let {
                        // The track column is read as text and parsed: 7 gives 7, a blank string
                        // gives 0, and 3/12 throws NumberFormatException and gives 0.
                        if (it.isNullOrBlank()) 0 else try { Integer.parseInt(it) } catch (ignored: NumberFormatException) { 0 }
                    } ?: 0,
                    path = path,
                    fileSize = cursor.getLong(columnIndexSize),
                    isRingtone = cursor.getInt(columnIndexIsRingtone) != 0,
                    isAlarm = cursor.getInt(columnIndexIsAlarm) != 0,
                    isNotification = cursor.getInt(columnIndexIsNotification) != 0,
                    isMusic = cursor.getInt(columnIndexIsMusic) != 0,
                    isId3 = true,
                    uri = null
                )
                list.add(params)
            } while (cursor.moveToNext())

            return list
        }
    }

    /**
     * Dispatcher that deleteTrack switches to for the blocking resolver delete.
     */
    val notifyScope: CoroutineDispatcher = Dispatchers.IO
    @JvmField val resolver = context.contentResolver
    /**
     * invalidateCache increments both counters; since each increment yields a new distinct value,
     * StateFlow collectors are notified on every invalidation even though StateFlow drops equal
     * values.
     */
    val onFailCount = MutableStateFlow(0)
    val file = MutableStateFlow(0)
    /**
     * Mutex guarding cachedResult and cachedHiddenFolders, which are reset together under it.
     */
    val queryCache = Mutex()
    /**
     * Null means no cached list; invalidateCache resets it together with cachedHiddenFolders.
     */
    var cachedResult: List<ContactFilterParams>? = null
    var cachedHiddenFolders: Set<String> = emptySet()

    /**
     * Delete a file and return appropriate result.
     */
    fun deleteFile(file: ContactFilterParams): Result<Boolean> {
        val track = file.uri
        val path = file.path
        // Without a content URI nothing is deleted and a failure is returned; tracks read from the
        // ID3 table always reach this branch.
        if (track == null) {
            return Result.failure(IllegalStateException("No content URI"))
        }
        return try {
            // delete returns the number of rows removed, so success(true) means at least one row
            // went and success(false) means the URI matched nothing.
            Result.success(resolver.delete(track, null, null) > 0)
        } catch (e: SecurityException) {
            // On Android 10 and later a SecurityException may be answered with a user prompt;
            // below that it is logged and returned as is.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    try {
                        // createDeleteRequest, from Android 11, returns a PendingIntent whose
                        // IntentSender shows the system confirmation for these URIs; the caller
                        // receives it inside DeletePermissionException, and nothing here retries
                        // the delete.
                        val request = MediaStore.createDeleteRequest(resolver, listOf(track))
                        Result.failure(
                            DeletePermissionException(
                                Objects.requireNonNull<IntentSender>(request.intentSender),
                                false,
                                Objects.requireNonNull<String>(context.getString(R.string.delete_permission_required))
                            )
                        )
                    } catch (ex: Exception) {
                        // If the request cannot be built, the original SecurityException e is
                        // returned, not ex.
                        Result.failure(e)
                    }
                } else {
                    // Android 10: no delete request is available, but a recoverable exception
                    // carries the user action that grants access; the delete is retried after it.
                    if (e is RecoverableSecurityException) {
                        ErrorReporter.report(e)
                        return Result.failure(
                            DeletePermissionException(
                                e.userAction.actionIntent.intentSender,
                                true,
                                context.getString(R.string.delete_permission_required)
                            )
                        )
                    }
                    // Any other SecurityException on Q is final: it is logged and wrapped in a new
                    // SecurityException with a user-facing message.
                    Log.e("MusicRepository", "Cannot delete file: $path. SecurityException is not recoverable.", e)
                    Result.failure(SecurityException("Cannot delete this file. It may be protected by the system or owned by another app.", e))
                }
            } else {
                // Before Android 10 no consent path is tried; the SecurityException is logged with
                // the file path and returned unchanged.
                Log.e("MusicRepository", "Failed to delete file: $path", e)
                Result.failure(e)
            }
        }
    }

    /**
     * Delete a track from the system on the IO dispatcher.
     */
    @JvmName("deleteTrack")
    suspend fun deleteTrack(track: ContactFilterParams): Result<Boolean> {
        // withContext suspends the caller until deleteFile finishes on the IO dispatcher and
        // returns its Result; exceptions other than SecurityException from the delete call
        // propagate out.
        return withContext(notifyScope) {
            deleteFile(track)
        }
    }

    /**
     * Clears the cached tracks and increments both counters.
     */
    suspend fun invalidateCache() {
        // Both cache fields are reset inside the lock, so a reader holding the same Mutex never
        // sees one cleared without the other.
        queryCache.withLock {
            cachedResult = null
            cachedHiddenFolders = emptySet()
        }
        // The counters are incremented after the lock is released, so collectors reacting to them
        // see the cache already cleared.
        onFailCount.value++
        file.value++
    }
}
