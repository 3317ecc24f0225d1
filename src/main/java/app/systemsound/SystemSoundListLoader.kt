/*
 * Builds one item per ringtone type, in enum order, from the repository's current sound for that
 * type.
 */
package app.systemsound

import ringtone.RingtoneRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class SystemSoundListLoader(private val repository: RingtoneRepository) {

    suspend fun load(): List<SystemSoundItem> {
        val arrayList = ArrayList<SystemSoundItem>()
        for (item in RingtoneType.entries) {
            val uri = withContext(Dispatchers.IO) { repository.getCurrentRingtone(item) }
            // The uri may be null; every item starts not playing.
            arrayList.add(SystemSoundItem(item, uri, repository.loadFromUri(uri), false))
        }
        return arrayList
    }
}
