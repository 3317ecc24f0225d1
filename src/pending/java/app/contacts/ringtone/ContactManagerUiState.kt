package app.contacts.ringtone

import model.ContactGroup
import model.ContactItem

internal data class ContactManagerUiState(
    val isLoading: Boolean = false,
    val contacts: List<ContactItem> = emptyList(),
    val groups: List<ContactGroup> = emptyList(),
    val selectedTab: Int = 0,
    val searchQuery: String = "",
    val isMultiSelectMode: Boolean = false,
    val selectedContactIds: Set<Long> = emptySet(),
    val error: String? = null,
    val operationProgress: OperationProgress? = null,
    val snackbarMessage: SnackbarMessage? = null,
) {
    /**
     * A blank query, including whitespace only, returns the full list; otherwise names are matched
     * case-insensitively by substring, so "an" matches "Dana".
     */
    val filteredContacts: List<ContactItem>
        get() = if (searchQuery.isBlank()) contacts
        else contacts.filter { it.name.contains(searchQuery, ignoreCase = true) }

    val filteredGroups: List<ContactGroup>
        get() = if (searchQuery.isBlank()) groups
        else groups.filter { it.name.contains(searchQuery, ignoreCase = true) }
}
