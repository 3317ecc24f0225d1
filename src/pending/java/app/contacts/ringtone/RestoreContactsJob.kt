package app.contacts.ringtone

internal class RestoreContactsJob(
    private val restored: Map<Long, String>,
    private val viewModel: ContactRingtoneViewModel
) {
    // Re-applies each saved ringtone and reports how many contacts were updated.
    suspend fun run() {
        // Only entries whose call returns true are counted, so failed contacts lower the reported
        // number.
        restored.count { (id, uri) ->
            viewModel.repository.queryGroupContacts(id, uri)
        }.let {
            viewModel.emitUpdate()
            viewModel.showDialog("Restored $it contacts", null, null)
        }
    }
}
