package app.media.data

import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.media.RingtoneManager
import android.net.Uri
import android.provider.ContactsContract
import android.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import model.ContactGroup
import model.ContactItem
import java.io.FileNotFoundException

/**
 * Reads contacts and group membership through the content resolver. The ringtone title cache is
 * static, so every instance in the process shares it.
 */
class ContactRepository(val context: Context) {

    companion object {
        @JvmField
        val CONTACT_PROJECTION = arrayOf("_id", "lookup", "display_name", "photo_uri", "custom_ringtone", "starred", "has_phone_number")

        @JvmField
        val CONTACTS_URI: Uri = ContactsContract.Contacts.CONTENT_URI

        @JvmField
        val GROUP_PROJECTION = arrayOf("_id", "title", "account_name", "account_type", "summ_count")

        /**
         * Maps a ringtone URI string to its title. A null value records a lookup that gave no
         * title, so that URI is not looked up again. It holds at most 100 entries, and the
         * earliest inserted is removed first.
         */
        @JvmField
        val ringtoneTitleCache = LinkedHashMap<String, String?>()

        /**
         * Returns null when the column is absent from the cursor or null in this row.
         */
        @JvmStatic
        fun getStringOrNull(cursor: Cursor, str: String): String? {
            val columnIndex = cursor.getColumnIndex(str)
            return if (columnIndex < 0 || cursor.isNull(columnIndex)) null else cursor.getString(columnIndex)
        }
    }

    /**
     * Builds one ContactItem from the cursor's current row. Only "_id" must exist. Other missing
     * or null columns fall back to "" for lookup and name, null for photo and ringtone, and false
     * for both flags.
     */
    fun readContact(cursor: Cursor): ContactItem {
        val j = cursor.getLong(cursor.getColumnIndexOrThrow("_id"))
        val lookup = getStringOrNull(cursor, "lookup") ?: ""
        val name = getStringOrNull(cursor, "display_name") ?: ""
        val photo = getStringOrNull(cursor, "photo_uri")
        val ringtone = getStringOrNull(cursor, "custom_ringtone")
        val columnIndex = cursor.getColumnIndex("starred")
        // Starred counts only when the value is exactly 1, while has_phone_number below counts for
        // any positive value.
        val starred = (if (columnIndex >= 0 && !cursor.isNull(columnIndex)) cursor.getInt(columnIndex) else 0) == 1
        val columnIndex2 = cursor.getColumnIndex("has_phone_number")
        val hasPhone = (if (columnIndex2 >= 0 && !cursor.isNull(columnIndex2)) cursor.getInt(columnIndex2) else 0) > 0
        // An empty ringtone string is treated as no ringtone, so the cache never gets an empty
        // key.
        val title: String? = if (!ringtone.isNullOrEmpty()) ringtoneTitle(ringtone) else null
        val hasCustom = !ringtone.isNullOrEmpty() && title != null &&
            !Regex("^\\d+$").matches(title) && !title.startsWith("content://")
        // The raw ringtone string is still passed on when the title is rejected; only the title
        // and the flag drop.
        return ContactItem(j, lookup, name, photo?.let { Uri.parse(it) }, ringtone, hasCustom, if (hasCustom) title else null, starred, hasPhone)
    }

    private fun ringtoneTitle(uri: String): String? {
        val cache = ringtoneTitleCache
        synchronized(cache) {
            // a cached null means the lookup already failed for this URI
            if (cache.containsKey(uri)) return cache[uri]
            val title = try {
                RingtoneManager.getRingtone(context, Uri.parse(uri))?.getTitle(context)
            } catch (e: FileNotFoundException) {
                Log.w("ContactRepository", "Ringtone file not found: $uri")
                null
            } catch (e: Exception) {
                Log.e("ContactRepository", "Error getting ringtone title for $uri", e)
                null
            }
            // evict the oldest entry once the cache is full
            if (cache.size >= 100) {
                cache.keys.firstOrNull()?.let { cache.remove(it) }
            }
            // A null title from a missing Ringtone is cached as well, so the same URI is not
            // retried.
            cache[uri] = title
            return title
        }
    }

    /** Ids of the group's members (membership rows keep the group id in data1). */
    private fun memberIds(groupId: Long): List<Long> {
        val ids = ArrayList<Long>()
        context.contentResolver.query(
            ContactsContract.Data.CONTENT_URI, arrayOf("contact_id"), "data1 = ? AND mimetype = ?",
            arrayOf(groupId.toString(), "vnd.android.cursor.item/group_membership"), null
        )?.use { cursor ->
            while (cursor.moveToNext()) ids.add(cursor.getLong(0))
        }
        return ids
    }

    /**
     * Returns member contact ids that have a phone number, up to four photo URIs, and the count of
     * membership rows. On an exception it logs and returns what was gathered. The count is 0 if
     * the first query had not finished.
     */
    fun loadGroupMembers(groupId: Long): Triple<List<Long>, List<Uri?>, Int> {
        val phoneIds = ArrayList<Long>()
        val avatars = ArrayList<Uri?>()
        var count = 0
        try {
            val ids = memberIds(groupId)
            // This counts membership rows, including contacts without a phone number, so it can
            // exceed the number of ids returned.
            count = ids.size
            // query the members in chunks of 100 ids
            for (chunk in ids.chunked(100)) {
                val selection = "_id IN (" + chunk.joinToString(",") { "?" } + ") AND has_phone_number > 0"
                context.contentResolver.query(CONTACTS_URI, arrayOf("_id", "photo_uri"), selection,
                    chunk.map { it.toString() }.toTypedArray(), null)?.use { cursor ->
                    while (cursor.moveToNext()) {
                        phoneIds.add(cursor.getLong(0))
                        // keep at most four avatars; a null photo URI still uses one of the slots
                        if (avatars.size < 4) {
                            avatars.add(cursor.getString(1)?.let { Uri.parse(it) })
                        }
                    }
                }
            }
        } catch (e: Exception) {
            Log.e("ContactRepository", "Error getting group member IDs and avatars", e)
        }
        return Triple(phoneIds, avatars, count)
    }

    /** Every contact with a phone number, starred first, then by name. */
    fun loadContacts(): List<ContactItem> {
        val contacts = ArrayList<ContactItem>()
        context.contentResolver.query(CONTACTS_URI, CONTACT_PROJECTION, "has_phone_number > 0", null,
            "starred DESC, display_name COLLATE NOCASE ASC")?.use { cursor ->
            while (cursor.moveToNext()) contacts.add(readContact(cursor))
        }
        return contacts
    }

    /**
     * The groups with their member counts and up to four member avatars. The counts come from the
     * membership rows, so the group columns without summ_count are enough.
     */
    fun getAllGroups(): List<ContactGroup> {
        val groups = ArrayList<ContactGroup>()
        context.contentResolver.query(ContactsContract.Groups.CONTENT_URI, GROUP_PROJECTION.copyOfRange(0, 4),
            "deleted = 0", null, "title COLLATE NOCASE ASC")?.use { cursor ->
            while (cursor.moveToNext()) {
                val id = cursor.getLong(0)
                val (phoneIds, avatars, count) = loadGroupMembers(id)
                groups.add(ContactGroup(id, cursor.getString(1) ?: "", cursor.getString(2), count, phoneIds.size, avatars))
            }
        }
        return groups
    }

    /** The group's members that have a phone number, by name. */
    fun getGroupMembers(groupId: Long): List<ContactItem> {
        val members = ArrayList<ContactItem>()
        for (chunk in memberIds(groupId).chunked(100)) {
            val selection = "_id IN (" + chunk.joinToString(",") { "?" } + ") AND has_phone_number > 0"
            context.contentResolver.query(CONTACTS_URI, CONTACT_PROJECTION, selection,
                chunk.map { it.toString() }.toTypedArray(), null)?.use { cursor ->
                while (cursor.moveToNext()) members.add(readContact(cursor))
            }
        }
        return members.sortedBy { it.name.lowercase() }
    }

    /** Writes CUSTOM_RINGTONE (null clears it) to one contact; true when a row changed. */
    private fun writeRingtone(contactId: Long, ringtoneUri: String?): Boolean {
        return try {
            val values = ContentValues(1)
            values.put(ContactsContract.Contacts.CUSTOM_RINGTONE, ringtoneUri)
            context.contentResolver.update(ContentUris.withAppendedId(CONTACTS_URI, contactId), values, null, null) > 0
        } catch (e: Exception) {
            Log.e("ContactRepository", "Error setting ringtone for contact $contactId", e)
            false
        }
    }

    /** Sets the ringtone on every contact, reporting (done, total) after each; returns the successes. */
    suspend fun queryContacts(contactIds: List<Long>, ringtoneUri: String?, onProgress: (Int, Int) -> Unit): Int =
        withContext(Dispatchers.IO) {
            var success = 0
            contactIds.forEachIndexed { index, id ->
                if (writeRingtone(id, ringtoneUri)) success++
                withContext(Dispatchers.Main) { onProgress(index + 1, contactIds.size) }
            }
            success
        }

    /** Sets (or with null clears) the ringtone of one contact. */
    suspend fun queryGroupContacts(contactId: Long, ringtoneUri: String?): Boolean =
        withContext(Dispatchers.IO) { writeRingtone(contactId, ringtoneUri) }

    /**
     * The picker result of the group screen: the ringtone goes to the given contacts, or with
     * setAllRingtones to every member of the group.
     */
    fun handleRingtoneResult(uri: Uri, contacts: List<Long>?, setAllRingtones: Boolean, groupId: Long = -1L) {
        val ids = when {
            contacts != null -> contacts
            setAllRingtones && groupId != -1L -> memberIds(groupId)
            else -> emptyList()
        }
        // A default URI means "no own ringtone", so it is stored as null.
        val value = if (RingtoneManager.isDefault(uri)) null else uri.toString()
        ids.forEach { writeRingtone(it, value) }
    }

    /**
     * Clears the custom ringtone of the group's members or of the given contacts, then reports
     * (cleared, total, all cleared).
     */
    fun resetRingtonesToDefault(
        groupFilter: Long? = null,
        contactsFilter: List<ContactItem>? = null,
        onComplete: (Int, Int, Boolean) -> Unit
    ) {
        val ids = contactsFilter?.map { it.id } ?: groupFilter?.let { memberIds(it) } ?: emptyList()
        val cleared = ids.count { writeRingtone(it, null) }
        onComplete(cleared, ids.size, cleared == ids.size)
    }
}
