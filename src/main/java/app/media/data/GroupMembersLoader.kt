package app.media.data

import kotlinx.coroutines.CoroutineScope
import model.ContactItem

/** Block for withContext: the members of a group (those with a phone number). */
class GroupMembersLoader(
    private val groupId: Long,
    private val repository: ContactRepository,
) : suspend (CoroutineScope) -> List<ContactItem> {
    override suspend fun invoke(scope: CoroutineScope): List<ContactItem> = repository.getGroupMembers(groupId)
}
