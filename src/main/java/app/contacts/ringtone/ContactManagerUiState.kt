/*
 * Immutable snapshot of the contact manager screen: loaded contacts and groups, the tab, the
 * search text, multi-select state and one-off messages. Several getters and functions only alias
 * raw fields, and the filtered lists rerun the search on every access instead of caching it.
 */
package app.contacts.ringtone

import model.ContactGroup
import model.ContactItem

data class ContactManagerUiState(
    val isLoading: Boolean = false,
    val contacts: List<ContactItem> = emptyList(),
    val groups: List<ContactGroup> = emptyList(),
    val selectedTab: Int = 0,
    val searchQuery: String = "",
    val isMultiSelectMode: Boolean = false,
    val selectedContactIds: Set<Long> = emptySet(),
    val errorMessage: String? = null,
    val operationProgress: OperationProgress? = null,
    val snackbarMessage: SnackbarMessage? = null,
    val toastMessage: String? = null,
) {
    /**
     * Alias of selectedContactIds, as isSelectionMode and currentTab are of their fields.
     */
    val selectedIds: Set<Long>
        get() = selectedContactIds

    val isSelectionMode: Boolean
        get() = isMultiSelectMode

    val currentTab: Int
        get() = selectedTab

    /** The contacts the list shows (search applied). */
    fun contacts(): List<ContactItem> = filteredContacts

    /**
     * Same result as contacts(); both read filteredContacts.
     */
    fun visibleContacts(): List<ContactItem> = filteredContacts

    /** The groups the list shows (search applied). */
    fun groups(): List<ContactGroup> = filteredGroups

    /** Copy with only the progress changed (for the Java progress callbacks). */
    fun withProgress(progress: OperationProgress?): ContactManagerUiState = copy(operationProgress = progress)

    /**
     * A blank query (empty or whitespace only) returns the list itself; otherwise names are
     * matched by case-insensitive substring, so query "an" keeps "Anna" and "Dan".
     */
    val filteredContacts: List<ContactItem>
        get() = if (searchQuery.isBlank()) contacts
        else contacts.filter { it.name.contains(searchQuery, ignoreCase = true) }

    val filteredGroups: List<ContactGroup>
        get() = if (searchQuery.isBlank()) groups
        else groups.filter { it.name.contains(searchQuery, ignoreCase = true) }
}
