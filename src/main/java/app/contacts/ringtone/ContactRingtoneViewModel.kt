/*
 * Holds the contact manager's screen state in one MutableStateFlow, changed through copy updates
 * and exposed read-only as state. Tab data is loaded by LoadTabDataJob.execute with tab 0 or 1.
 * Ringtone changes go through repository calls that record progress in operationProgress, send a
 * RingtoneSetComplete on a buffered channel and set a snackbarMessage. Before a multi-contact
 * change, the old ringtones are snapshotted into restoredRingtones so the snackbar's reset action
 * can use them.
 */
package app.contacts.ringtone

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import app.media.data.ContactRepository
import app.media.data.GroupMembersLoader
import app.media.data.queryContacts
import app.media.data.queryGroupContacts
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.getAndUpdate
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ContactRingtoneViewModel(
    application: Application,
    val repository: ContactRepository
) : AndroidViewModel(application) {

    /**
     * Written only by assignRingtoneForAllSelected, which replaces any earlier snapshot. It is
     * null until the first multi-contact assignment.
     */
    @JvmField
    var restoredRingtones: LinkedHashMap<Long, String?>? = null

    val uiState: MutableStateFlow<ContactManagerUiState> = MutableStateFlow(
        ContactManagerUiState(false, emptyList(), emptyList(), 0, "", false, emptySet(), null, null, null)
    )

    val state: StateFlow<ContactManagerUiState> = uiState.asStateFlow()

    /**
     * The channel is buffered, so send does not suspend until the buffer fills. receiveAsFlow
     * hands each event to just one collector and never replays it.
     */
    private val eventChannel = Channel<RingtoneSetComplete>(Channel.BUFFERED)

    val events: Flow<RingtoneSetComplete> = eventChannel.receiveAsFlow()

    /**
     * Returns the same instance as uiState, so updates made through either are seen in state.
     */
    val mutableUiState: MutableStateFlow<ContactManagerUiState>
        get() = uiState

    /**
     * Only stores a SnackbarMessage in the state, replacing any message not yet consumed.
     * Displaying it is left to observers of state.
     */
    fun showDialog(message: String, actionLabel: String? = null, action: (() -> Unit)? = null) {
        uiState.getAndUpdate {
            it.copy(
                snackbarMessage = SnackbarMessage(
                    text = message,
                    actionLabel = actionLabel,
                    action = action
                )
            )
        }
    }

    /**
     * Always reloads tab 0, whichever tab is selected.
     */
    fun emitUpdate() {
        viewModelScope.launch {
            LoadTabDataJob.execute(this@ContactRingtoneViewModel, 0)
        }
    }

    fun refresh() {
        // Tab values other than 0 and 1 reload nothing.
        when (uiState.value.selectedTab) {
            0 -> emitUpdate()
            1 -> viewModelScope.launch { LoadTabDataJob.execute(this@ContactRingtoneViewModel, 1) }
        }
    }

    /**
     * Turns multi-select on with exactly this id selected. A null id leaves the mode on with an
     * empty set.
     */
    fun setSelectedGroup(groupId: Long?) {
        uiState.getAndUpdate {
            it.copy(
                isMultiSelectMode = true,
                selectedContactIds = setOfNotNull(groupId)
            )
        }
    }

    fun clearSelection() {
        uiState.getAndUpdate {
            it.copy(
                selectedContactIds = emptySet(),
                isMultiSelectMode = false
            )
        }
    }

    /**
     * Returns the repository's result and reloads tab 0 only when that result is true.
     */
    suspend fun setRingtone(contactId: Long, ringtoneUri: String?): Boolean {
        return repository.queryGroupContacts(contactId, ringtoneUri).also {
            if (it) emitUpdate()
        }
    }

    suspend fun setGroupRingtone(
        groupId: Long,
        ringtoneUri: String?,
        onProgress: (Int, Int) -> Unit
    ): Int {
        // The members are loaded on the IO dispatcher, with GroupMembersLoader run as the block.
        val contacts = withContext(Dispatchers.IO, GroupMembersLoader(groupId, repository))
        if (contacts.isEmpty()) return 0

        // Only members that have a phone number can get a ringtone.
        val contactIds = contacts.filter { it.hasPhone }.map { it.id }
        // Both empty cases return 0 before any progress is shown. For example, 5 members of whom 3
        // have phones start progress at 0/3, while 0 with phones returns 0 and leaves the state
        // untouched.
        if (contactIds.isEmpty()) return 0

        uiState.getAndUpdate {
            it.copy(operationProgress = OperationProgress(0, contactIds.size, "Setting group ringtones..."))
        }

        return repository.queryContacts(
            contactIds = contactIds,
            ringtoneUri = ringtoneUri,
            onProgress = { current, total ->
                uiState.getAndUpdate {
                    // Each callback records progress in state and also forwards it to the caller's
                    // onProgress.
                    it.copy(operationProgress = OperationProgress(current, total, "Setting group ringtones..."))
                }
                onProgress(current, total)
            }
        ).also {
            // Progress is cleared once the repository returns, whatever count it reports.
            uiState.getAndUpdate {
                it.copy(operationProgress = null)
            }
        }
    }

    suspend fun setRingtones(contactIds: List<Long>, ringtoneUri: String?): Int {
        // An empty list returns 0 without setting any progress.
        if (contactIds.isEmpty()) return 0

        uiState.getAndUpdate {
            it.copy(operationProgress = OperationProgress(0, contactIds.size, "Setting ringtones..."))
        }

        return repository.queryContacts(
            contactIds = contactIds,
            ringtoneUri = ringtoneUri,
            onProgress = { current, total ->
                uiState.getAndUpdate {
                    it.copy(operationProgress = OperationProgress(current, total, "Setting ringtones..."))
                }
            }
        ).also {
            uiState.getAndUpdate {
                it.copy(operationProgress = null)
            }
        }
    }

    fun loadContacts() {
        viewModelScope.launch { LoadTabDataJob.execute(this@ContactRingtoneViewModel, 0) }
    }

    fun loadGroups() {
        viewModelScope.launch { LoadTabDataJob.execute(this@ContactRingtoneViewModel, 1) }
    }

    /** A picked ringtone (null = default) for every member of a group. */
    fun assignRingtoneToGroup(groupId: Long, ringtoneUri: String?) {
        viewModelScope.launch {
            // The event's total is at least 1, so a count of 0 becomes RingtoneSetComplete(0, 1)
            // rather than 0 of 0.
            val count = setGroupRingtone(groupId, ringtoneUri) { _, _ -> }
            eventChannel.send(RingtoneSetComplete(count, maxOf(count, 1)))
            showDialog(getApplication<Application>().getString(
                if (count > 0) com.zalledex.ringtone.R.string.custom_ringtone_set else com.zalledex.ringtone.R.string.failure_contact_ringtone))
            // refresh reloads the selected tab, unlike emitUpdate, which always loads tab 0.
            refresh()
        }
    }

    /** A picked ringtone (null = default) for one contact. */
    fun assignRingtoneToSelectedContact(contactId: Long, ringtoneUri: String?) {
        viewModelScope.launch {
            // setRingtone already reloads tab 0 on success, so no extra reload follows here.
            val ok = setRingtone(contactId, ringtoneUri)
            clearSelection()
            eventChannel.send(RingtoneSetComplete(if (ok) 1 else 0, 1))
            showDialog(getApplication<Application>().getString(
                if (ok) com.zalledex.ringtone.R.string.custom_ringtone_set else com.zalledex.ringtone.R.string.failure_contact_ringtone))
        }
    }

    /**
     * A picked ringtone (null = default) for the selected contacts. The previous ringtones (null
     * for the default) are kept in restoredRingtones, so the snackbar action can put them back.
     */
    fun assignRingtoneForAllSelected(contactIds: List<Long>, ringtoneUri: String?) {
        // The snapshot is taken before launching, from the contacts already loaded. Ids missing
        // from that list are not recorded and so cannot be put back.
        restoredRingtones = LinkedHashMap<Long, String?>().also { map ->
            uiState.value.contacts.filter { it.id in contactIds }.forEach { c -> map[c.id] = c.customRingtone }
        }
        viewModelScope.launch {
            val count = setRingtones(contactIds, ringtoneUri)
            clearSelection()
            emitUpdate()
            // The total is the number requested, so 4 ids with 3 successes sends
            // RingtoneSetComplete(3, 4).
            eventChannel.send(RingtoneSetComplete(count, contactIds.size))
            showDialog(
                getApplication<Application>().getString(com.zalledex.ringtone.R.string.selected_count, count),
                getApplication<Application>().getString(com.zalledex.ringtone.R.string.reset),
                FlushPendingAction(this@ContactRingtoneViewModel, 0)
            )
        }
    }
}
