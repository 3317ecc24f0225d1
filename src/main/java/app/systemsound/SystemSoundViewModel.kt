/*
 * Holds the system sound screen's state in one MutableStateFlow, which it exposes as both state
 * and uiState. Write-settings access is tracked in a separate flow, and one-off results go out
 * through a buffered channel. loadRingtones refreshes the access flag and starts a loader, and a
 * successful set from the picker starts another. Playback keeps at most one MediaPlayer, and
 * playingType says which row it belongs to. Playing the same type again stops it. Stopping,
 * completion and clearing the view model all release the player and clear every row's playing
 * mark.
 */
package app.systemsound

import android.app.Application
import android.content.ContentResolver
import android.media.AudioAttributes
import android.media.MediaPlayer
import android.net.Uri
import android.provider.Settings
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import app.contacts.ringtone.PlaybackErrorListener
import app.listeners.CompletionListener
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import ringtone.RingtoneRepository

/**
 * State of the system sound screen: the three default sounds with their titles, the
 * write-settings access, and one preview player at a time.
 */
class SystemSoundViewModel(application: Application) : AndroidViewModel(application) {
    val repository = RingtoneRepository(application)

    /**
     * Starts with no sounds and the access flag read at construction. Updates through mutableState
     * show in both state and uiState, since they are the same flow.
     */
    val mutableState = MutableStateFlow(SystemSoundUiState(emptyList(), hasWriteSettings(), false, null))
    val state: StateFlow<SystemSoundUiState> = mutableState
    val uiState: StateFlow<SystemSoundUiState> = mutableState

    /**
     * Refreshed on each loadRingtones call, apart from the state's own flag.
     */
    private val permissionState = MutableStateFlow(hasWriteSettings())
    val hasPermission: StateFlow<Boolean> = permissionState

    /**
     * receiveAsFlow hands each event to a single collector once, so a snackbar is not shown twice
     * by two collectors.
     */
    private val eventChannel = Channel<SystemSoundEvent>(Channel.BUFFERED)
    val events: Flow<SystemSoundEvent> = eventChannel.receiveAsFlow()

    var pendingSelection: PendingSelection? = null

    private var mediaPlayer: MediaPlayer? = null
    private var playingType: RingtoneType? = null

    fun hasWriteSettings(): Boolean = Settings.System.canWrite(getApplication())

    fun loadRingtones() {
        permissionState.value = hasWriteSettings()
        viewModelScope.launch { SystemSoundViewModelLoader(this@SystemSoundViewModel, 0).load() }
    }

    /** Starts the type's sound, or stops it when it is the one playing. */
    fun playRingtone(type: RingtoneType) {
        // Tapping the row that is playing acts as a stop toggle.
        if (playingType == type) {
            stopPlayback()
            return
        }
        // Releases any other player first, so at most one sound plays.
        stopPlayback()
        // Without a row for the type, or with a null uri, nothing plays after the stop above.
        val uri = mutableState.value.sounds.firstOrNull { it.type == type }?.uri ?: return
        try {
            mediaPlayer = MediaPlayer()
            mediaPlayer?.apply {
                setAudioAttributes(AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA).build())
                setDataSource(getApplication<Application>(), uri)
                setOnCompletionListener(CompletionListener(this@SystemSoundViewModel, 2))
                setOnErrorListener(PlaybackErrorListener(this@SystemSoundViewModel, 1))
                prepare()
                start()
            }
            // Set only after start succeeds, so a failure in any step leaves no row marked as
            // playing.
            playingType = type
            markPlaying(type)
        } catch (e: Exception) {
            Log.e("SystemSoundViewModel", "Error playing sound", e)
            stopPlayback()
        }
    }

    fun stopPlayback() {
        mediaPlayer?.let { player ->
            try {
                // stop can throw IllegalStateException in a bad player state. release runs either
                // way.
                if (player.isPlaying) player.stop()
            } catch (_: IllegalStateException) {
            }
            player.release()
        }
        mediaPlayer = null
        playingType = null
        markPlaying(null)
    }

    fun onPlaybackComplete() {
        stopPlayback()
    }

    private fun markPlaying(type: RingtoneType?) {
        // Recomputes every row, so only the matching type is marked. Passing null clears all rows.
        mutableState.update { state -> state.copy(sounds = state.sounds.map { it.copy(isPlaying = it.type == type) }) }
    }

    /**
     * Sets the picked sound as the type's default. Without write-settings access the choice is
     * kept in pendingSelection and a failure is reported (its action asks for the access).
     */
    fun setRingtoneFromAppPicker(type: RingtoneType, uri: Uri, resolver: ContentResolver) {
        viewModelScope.launch {
            // On success it reports first and then reloads with kind 1, so the titles can pick up
            // the new default.
            val ok = repository.setRingtone(type, uri)
            if (ok) {
                eventChannel.send(SoundSetSuccess(type))
                SystemSoundViewModelLoader(this@SystemSoundViewModel, 1).load()
            } else {
                // The choice is kept only when access is missing. Other failures are just
                // reported.
                if (!hasWriteSettings()) {
                    pendingSelection = PendingSelection(type)
                }
                eventChannel.send(SoundSetFailure)
            }
        }
    }

    override fun onCleared() {
        stopPlayback()
        super.onCleared()
    }
}
