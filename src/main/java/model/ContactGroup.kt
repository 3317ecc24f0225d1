package model

import android.net.Uri

/**
 * A contacts group: memberCount counts every membership, phoneMemberCount only the members with a
 * phone number; avatarUris holds up to four member photos (null for a member without one).
 */
data class ContactGroup(
    @JvmField val id: Long,
    val title: String,
    @JvmField val accountName: String?,
    @JvmField val memberCount: Int,
    @JvmField val phoneMemberCount: Int,
    @JvmField val avatarUris: List<Uri?>,
) {
    val name: String
        get() = title
}
