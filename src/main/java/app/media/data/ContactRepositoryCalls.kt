@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.media.data

import android.media.RingtoneManager
import android.net.Uri
import android.provider.ContactsContract
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import model.ContactGroup
import model.ContactItem
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlin.coroutines.jvm.internal.ContinuationImpl

/*
 * The calls the Kotlin screens make on ContactRepository. Each row is built by its readContact, a
 * group's members come from its loadGroupMembers, and the ringtone writes run its queryContacts /
 * queryGroupContacts blocks (KeyGen, GroupQuery). Those two take the caller's continuation, which
 * is a compiled suspend function's or lambda's ContinuationImpl.
 */

/** Sets the ringtone (null clears it) on each contact, reporting (done, total) after each; returns the successes. */
suspend fun ContactRepository.queryContacts(contactIds: List<Long>, ringtoneUri: String?, onProgress: (Int, Int) -> Unit): Int =
    suspendCoroutineUninterceptedOrReturn { queryContacts(contactIds, ringtoneUri, onProgress, it as ContinuationImpl) }

/** Sets (or with null clears) the ringtone of one contact. */
suspend fun ContactRepository.queryGroupContacts(contactId: Long, ringtoneUri: String?): Boolean =
    suspendCoroutineUninterceptedOrReturn { queryGroupContacts(contactId, ringtoneUri, it as ContinuationImpl) }

/** A group member's ringtone back to the default (null) or to the given one. */
suspend fun ContactRepository.resetGroupRingtone(contactId: Long, ringtoneUri: String?): Boolean =
    queryGroupContacts(contactId, ringtoneUri)

/** Every contact with a phone number, starred first, then by name. */
fun ContactRepository.loadContacts(): List<ContactItem> {
    val contacts = ArrayList<ContactItem>()
    context.contentResolver.query(ContactRepository.CONTACTS_URI, ContactRepository.CONTACT_PROJECTION, "has_phone_number > 0", null,
        "starred DESC, display_name COLLATE NOCASE ASC")?.use { cursor ->
        while (cursor.moveToNext()) contacts.add(ContactRepository.`access$readContact`(this, cursor))
    }
    return contacts
}

suspend fun ContactRepository.getAllContacts(): List<ContactItem> = withContext(Dispatchers.IO) { loadContacts() }

/**
 * The groups with their member counts and up to four member avatars. The counts come from the
 * membership rows, so the group columns without summ_count are enough.
 */
suspend fun ContactRepository.getAllGroups(): List<ContactGroup> = withContext(Dispatchers.IO) {
    val groups = ArrayList<ContactGroup>()
    context.contentResolver.query(ContactsContract.Groups.CONTENT_URI, ContactRepository.GROUP_PROJECTION.copyOfRange(0, 4),
        "deleted = 0", null, "title COLLATE NOCASE ASC")?.use { cursor ->
        while (cursor.moveToNext()) {
            val id = cursor.getLong(0)
            val (phoneIds, avatars, count) = ContactRepository.`access$loadGroupMembers`(this@getAllGroups, id)
            @Suppress("UNCHECKED_CAST")
            groups.add(ContactGroup(id, cursor.getString(1) ?: "", cursor.getString(2), count as Int, (phoneIds as List<*>).size, avatars as List<Uri?>))
        }
    }
    groups
}

/** The ids of the group's members that have a phone number. */
private fun ContactRepository.memberIds(groupId: Long): List<Long> =
    @Suppress("UNCHECKED_CAST") (ContactRepository.`access$loadGroupMembers`(this, groupId).first as List<Long>)

/** The group's members that have a phone number, by name. */
fun ContactRepository.getGroupMembers(groupId: Long): List<ContactItem> {
    val members = ArrayList<ContactItem>()
    for (chunk in memberIds(groupId).chunked(100)) {
        context.contentResolver.query(ContactRepository.CONTACTS_URI, ContactRepository.CONTACT_PROJECTION,
            "_id IN (" + chunk.joinToString(",") { "?" } + ")", chunk.map { it.toString() }.toTypedArray(), null)?.use { cursor ->
            while (cursor.moveToNext()) members.add(ContactRepository.`access$readContact`(this, cursor))
        }
    }
    return members.sortedBy { it.name.lowercase() }
}

/**
 * The picker result of the group screen: the ringtone goes to the given contacts, or with
 * setAllRingtones to every member of the group. A default URI means "no own ringtone", so it is
 * stored as null.
 */
fun ContactRepository.handleRingtoneResult(uri: Uri, contacts: List<Long>?, setAllRingtones: Boolean, groupId: Long = -1L) {
    val ids = when {
        contacts != null -> contacts
        setAllRingtones && groupId != -1L -> memberIds(groupId)
        else -> emptyList()
    }
    val value = if (RingtoneManager.isDefault(uri)) null else uri.toString()
    ids.forEach { GroupQuery.write(context, it, value) }
}

/** Clears the custom ringtone of the group's members or of the given contacts, then reports (cleared, total, all cleared). */
fun ContactRepository.resetRingtonesToDefault(
    groupFilter: Long? = null,
    contactsFilter: List<ContactItem>? = null,
    onComplete: (Int, Int, Boolean) -> Unit
) {
    val ids = contactsFilter?.map { it.id } ?: groupFilter?.let { memberIds(it) } ?: emptyList()
    val cleared = ids.count { GroupQuery.write(context, it, null) }
    onComplete(cleared, ids.size, cleared == ids.size)
}
