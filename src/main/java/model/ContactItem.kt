package model

import android.net.Uri

/**
 * One contact row: its custom ringtone (raw URI string) and that ringtone's title when it could be
 * read; hasCustomRingtone is true only when a readable title was found.
 */
data class ContactItem(
    @JvmField val id: Long,
    val lookupKey: String,
    val name: String,
    val photoUri: Uri?,
    val customRingtone: String?,
    val hasCustomRingtone: Boolean,
    val ringtoneTitle: String?,
    val starred: Boolean,
    val hasPhone: Boolean,
)
