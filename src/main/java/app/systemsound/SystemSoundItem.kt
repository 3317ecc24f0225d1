/*
 * One sound type's current sound, display name and play status.
 */
package app.systemsound

import android.net.Uri

data class SystemSoundItem(
    val type: RingtoneType,
    val uri: Uri?,
    val name: String,
    val isPlaying: Boolean
)
