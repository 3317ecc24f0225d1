package app.systemsound

/** One-off results of setting a system default sound, shown as snackbars. */
sealed class SystemSoundEvent

data class SoundSetSuccess(val type: RingtoneType) : SystemSoundEvent()

object SoundSetFailure : SystemSoundEvent()

/** A source choice waiting for the write-settings grant; the dialog reopens for it on return. */
data class PendingSelection(val source: RingtoneType)
