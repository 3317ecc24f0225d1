/*
 * Deletes tracks, counts tracks and starts playback for the media picker. deleteTrackOnStart
 * removes a manual track's MusicID3 row and file, or hands other tracks to deleteFile, and clears
 * the cached query result under queryCache when the delete succeeds. countTracks answers from that
 * cache when its hidden-folder set matches, otherwise adding a MediaStore audio count to a
 * MusicID3 row count. startPlayback starts the player under mutex only when the state is
 * PlaySuccess.
 */
package androidx.lifecycle

import android.media.MediaPlayer
import android.provider.MediaStore
import app.media.data.MusicRepository
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.sync.withLock
import model.ContactFilterParams
import app.picker.ErrorState
import app.picker.MediaPlayerController
import app.picker.PlayStarted
import app.picker.PlaySuccess
import java.io.File

/**
 * Thrown exceptions other than cancellation come back as Result.failure instead of propagating.
 */
suspend fun MusicRepository.deleteTrackOnStart(params: ContactFilterParams): Result<Boolean> {
    return try {
        val result = if (params.isManual) {
            val dbDeleted = database.writableDatabase.delete(
                "MusicID3",
                "_id = ?",
                arrayOf(params.id.toString())
            ) > 0
            val file = File(params.path)
            // For manual tracks the returned Boolean reflects only whether a database row was
            // removed; the outcome of the file delete is not used.
            if (file.exists()) file.delete()
            Result.success(dbDeleted)
        } else {
            deleteFile(params)
        }
        // A successful delete drops the cached track list and bumps the refresh counter.
        if (result.getOrNull() == true) {
            queryCache.withLock {
                cachedResult = null
                cachedHiddenFolders = emptySet()
            }
            file.value = file.value + 1
        }
        result
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Result.failure(e)
    }
}

suspend fun MusicRepository.countTracks(hidden: Set<String>): Int {
    queryCache.withLock {
        val cached = cachedResult
        // A cache hit needs the hidden set to equal the one the cache was built for; the counts
        // computed below run outside the lock and are not stored in the cache.
        if (cached != null && cachedHiddenFolders == hidden) return cached.size
    }

    val mediaStoreCount = run {
        val (selection, args) = MusicRepository.buildMediaStoreSelection(hidden)
        resolver.query(
            MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
            arrayOf(MediaStore.Audio.Media._ID),
            selection,
            args,
            null
        )?.use { it.count } ?: 0
    }

    val manualCount = run {
        val db = database.readableDatabase
        val (selection, args) = MusicRepository.buildId3Selection(hidden)
        val sql = buildString {
            append("SELECT COUNT(*) FROM MusicID3")
            // A null selection leaves the SQL as SELECT COUNT(*) FROM MusicID3, which counts every
            // row.
            selection?.let {
                append(" WHERE ").append(it)
            }
        }

        val c = if (args != null) {
            db.rawQuery(sql, args)
        } else {
            db.rawQuery(sql, null)
        }

        // A cursor with no first row yields zero.
        c.use { if (it.moveToFirst()) it.getInt(0) else 0 }
    }

    return mediaStoreCount + manualCount
}

suspend fun MediaPlayerController.startPlayback(mp: MediaPlayer) {
    mutex.withLock {
        val currentState = state.value
        // In any other state the player is not started and the state stays unchanged.
        if (currentState is PlaySuccess) {
            try {
                mp.start()
                state.value = PlayStarted(currentState.musicId)
            } catch (e: IllegalStateException) {
                state.value = ErrorState("Start failed")
            }
        }
    }
}
