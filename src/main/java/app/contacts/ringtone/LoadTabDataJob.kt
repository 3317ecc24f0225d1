package app.contacts.ringtone

/**
 * Loads the data of one tab into the view model's state: 0 = contacts, 1 = groups.
 */
object LoadTabDataJob {
    suspend fun execute(viewModel: ContactRingtoneViewModel, tab: Int) {
        when (tab) {
            0 -> ContactLoader(viewModel).loadContacts()
            1 -> ContactLoader(viewModel).loadGroups()
        }
    }
}
