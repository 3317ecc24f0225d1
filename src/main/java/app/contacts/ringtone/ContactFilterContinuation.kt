package app.contacts.ringtone

import kotlin.coroutines.Continuation
import model.ContactItem

/*
 * The combine step of the group member list (kind 0): narrows a contact list by a query string.
 * The other kind, a DataStore SharedPreferences migration step, is library code and left out.
 */
class ContactFilterContinuation(
    arity: Int,
    completion: Continuation<*>?,
    private val kind: Int,
) : suspend (List<ContactItem>, String) -> List<ContactItem> {

    override suspend fun invoke(input: List<ContactItem>, extra: String): List<ContactItem> {
        // Keep only the contacts whose name contains the query, ignoring case.
        var items: List<ContactItem> = input
        val query = extra
        // When the query is blank, the incoming list object is returned unfiltered; otherwise a
        // new list keeps the matching items in their incoming order.
        if (!query.isBlank()) {
            val matches = ArrayList<ContactItem>()
            for (item in items) {
                if (item.name.contains(query, ignoreCase = true)) {
                    matches.add(item)
                }
            }
            items = matches
        }
        return items
    }
}
