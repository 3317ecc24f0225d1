/*
 * Plays one audio item at a time through a single shared MediaPlayer and publishes progress as a
 * PlayResult state flow. prepare opens the item's audio as a file descriptor, reuses or recreates
 * the player while holding the mutex, marks the state PlaySuccess and starts asynchronous
 * preparation. The player's callbacks then move the state to PlayStarted, IdleState or ErrorState.
 * stop, the callbacks and PlaybackCommand take the same mutex, so player calls made from
 * coroutines never overlap.
 */
package app.picker

import android.content.Context
import android.media.AudioAttributes
import android.media.MediaPlayer
import android.net.Uri
import androidx.lifecycle.LifecycleCoroutineScope
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import model.ContactFilterParams

class MediaPlayerController(
    val context: Context,
    val scope: LifecycleCoroutineScope
) : MediaPlayer.OnCompletionListener,
    MediaPlayer.OnPreparedListener,
    MediaPlayer.OnErrorListener {

    /**
     * Construction fails when the scope's Job is already cancelled or completed; a scope with no
     * Job at all passes.
     */
    init {
        val activeJob = scope.coroutineContext[Job]
        require(activeJob == null || activeJob.isActive) {
            "MediaPlayerController requires an active CoroutineScope. " +
                "Use lifecycleScope from Activity/Fragment to ensure proper lifecycle management."
        }
    }

    var player: MediaPlayer? = null
    var job: Job? = null

    /**
     * Kotlin's Mutex is not reentrant, so code holding it must not call another method that locks
     * it; calling stop from inside prepare, for example, would suspend forever.
     */
    val mutex: Mutex = Mutex()

    /**
     * PlaybackCommand and the player callbacks write this directly; outside observers should use
     * publicState, a read-only view of the same flow.
     */
    val state: MutableStateFlow<PlayResult> = MutableStateFlow(IdleState)

    val publicState: StateFlow<PlayResult> = state.asStateFlow()

    var positionListener: PlaybackProgressListener? = null

    suspend fun prepare(item: ContactFilterParams) {
        // The source is opened before the lock is taken, so the IO-bound open does not hold up
        // stop or PlaybackCommand.
        val source = resolveSource(item)
        if (source == null) {
            state.value = ErrorState("Failed to open audio source")
            return
        }
        val lock = mutex
        // If waiting for the lock throws, for example on cancellation, the descriptor is closed
        // here because the finally that normally closes it is never reached.
        try {
            lock.lock()
        } catch (e: Throwable) {
            source.resourceCloser()
            throw e
        }
        try {
            try {
                val current = player
                // A player that cannot be reset is released and replaced by a new one.
                val mediaPlayer: MediaPlayer = if (current == null) {
                    MediaPlayer().also { player = it }
                } else {
                    try {
                        current.reset()
                        current
                    } catch (ex: Exception) {
                        try {
                            current.release()
                        } catch (ignored: Exception) { }
                        MediaPlayer().also { player = it }
                    }
                }

                // This is set before preparation starts because onPrepared only starts playback
                // while the state is still PlaySuccess; a stop during preparation sets IdleState
                // and keeps the prepared player silent.
                state.value = PlaySuccess(item.id)

                mediaPlayer.setAudioAttributes(
                    AudioAttributes.Builder()
                        .setContentType(2)
                        .setUsage(1)
                        .build()
                )
                mediaPlayer.setOnCompletionListener(this)
                mediaPlayer.setOnPreparedListener(this)
                mediaPlayer.setOnErrorListener(this)

                val length = source.length
                val descriptor = source.fileDescriptor
                // The file fallback in resolveSource passes -1, so it takes the whole-descriptor
                // branch; asset descriptors with a known length use the offset and length.
                if (length >= 0L) {
                    mediaPlayer.setDataSource(descriptor, source.startOffset, length)
                } else {
                    mediaPlayer.setDataSource(descriptor)
                }

                // This returns at once, and onPrepared or onError reports the outcome later.
                mediaPlayer.prepareAsync()
            } catch (e: IOException) {
                e.printStackTrace()
                state.value = ErrorState("IO Error: ${e.message}")
            } catch (e: IllegalStateException) {
                e.printStackTrace()
                state.value = ErrorState("State Error: ${e.message}")
            } catch (e: Exception) {
                e.printStackTrace()
                state.value = ErrorState("Error: ${e.message}")
            } finally {
                // The source is closed on success and on failure; setDataSource does not need the
                // descriptor to stay open after it returns.
                source.resourceCloser()
            }
        } finally {
            lock.unlock()
        }
    }
    suspend fun stop() {
        val lock = mutex
        lock.lock()
        try {
            // Only a playing player is stopped and none is released; the state becomes IdleState
            // even when there is no player.
            player?.let { mp ->
                try {
                    if (mp.isPlaying) mp.stop()
                } catch (e: IllegalStateException) {
                    e.printStackTrace()
                }
            }
            state.value = IdleState
        } finally {
            lock.unlock()
        }
    }

    /**
     * This returns null only when neither the uri nor the path can be opened, and prepare then
     * reports ErrorState.
     */
    suspend fun resolveSource(item: ContactFilterParams): OpenedDataSource? {
        // A null uri falls back to a file uri built from the path.
        val uri = item.uri ?: Uri.fromFile(File(item.path))

        val descriptor = withContext(Dispatchers.IO) {
            try {
                context.contentResolver.openAssetFileDescriptor(uri, "r")
            } catch (e: Exception) {
                null
            }
        }
        if (descriptor != null) {
            return OpenedDataSource(
                uri = uri,
                fileDescriptor = descriptor.fileDescriptor,
                startOffset = descriptor.startOffset,
                length = descriptor.length,
                resourceCloser = { descriptor.close() }
            )
        }

        // Falls back to reading the file path directly.
        val stream = withContext(Dispatchers.IO) {
            try {
                FileInputStream(File(item.path))
            } catch (e: Exception) {
                null
            }
        }
        if (stream == null) {
            return null
        }
        return OpenedDataSource(
            uri = Uri.fromFile(File(item.path)),
            fileDescriptor = stream.fd,
            startOffset = 0L,
            length = -1L,
            resourceCloser = { stream.close() }
        )
    }

    fun reset() {
        job?.cancel()
        scope.launch { stop() }
    }

    /**
     * The id is read before the state is cleared so the listener gets the finished item's id; a
     * paused or idle state produces no listener call.
     */
    override fun onCompletion(player: MediaPlayer) {
        val current = state.value
        val completedId: Long? = when (current) {
            is PlayStarted -> current.musicId
            is PlaySuccess -> current.musicId
            else -> null
        }
        state.value = IdleState
        completedId?.let { id ->
            positionListener?.invoke(id)
        }
    }

    /**
     * This callback launches into the scope rather than blocking on the mutex inside the player
     * callback.
     */
    override fun onPrepared(player: MediaPlayer) {
        scope.launch {
            mutex.withLock {
                val current = state.value
                if (current is PlaySuccess) {
                    player.start()
                    state.value = PlayStarted(current.musicId)
                }
            }
        }
    }

    override fun onError(player: MediaPlayer, what: Int, extra: Int): Boolean {
        state.value = ErrorState("MediaPlayer error: what=$what, extra=$extra")
        scope.launch {
            mutex.withLock {
                try {
                    player.reset()
                } catch (e: IllegalStateException) {
                    e.printStackTrace()
                }
            }
        }
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion.
        return true
    }
}
