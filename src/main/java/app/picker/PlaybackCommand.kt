/*
 * Runs one playback action on a MediaPlayerController while holding its mutex. Variant 0 stops and
 * releases the player and clears it. Any other variant pauses from PlayStarted or resumes from
 * PausedState.
 */
package app.picker

// Variant 0 releases the player; any other variant toggles between pause and resume.
class PlaybackCommand(
    private val variant: Int,
    private val controller: MediaPlayerController,
) {
    suspend operator fun invoke() {
        val c = controller
        // This is the same mutex that prepare and stop use, so the command waits for any prepare
        // already in progress.
        c.mutex.lock()
        try {
            if (variant == 0) {
                val mp = c.player
                if (mp != null) {
                    try {
                        if (mp.isPlaying) mp.stop()
                        mp.release()
                    } catch (e: IllegalStateException) {
                        e.printStackTrace()
                    }
                }
                // With player null, the next prepare builds a fresh MediaPlayer.
                c.player = null
                c.state.value = IdleState
                return
            }
            val curState = c.state.value
            // When there is no player there is nothing to toggle; the finally block still unlocks.
            val mp = c.player ?: return
            try {
                when (curState) {
                    is PlayStarted -> {
                        // If the state says PlayStarted but the player is not actually playing,
                        // nothing changes.
                        if (mp.isPlaying) {
                            mp.pause()
                            c.state.value = PausedState(curState.musicId)
                        }
                    }
                    is PausedState -> {
                        mp.start()
                        c.state.value = PlayStarted(curState.musicId)
                    }
                    else -> {}
                }
            } catch (e: IllegalStateException) {
                e.printStackTrace()
                c.state.value = ErrorState("Playback error: ${e.message}")
            }
        } finally {
            c.mutex.unlock()
        }
    }
}
