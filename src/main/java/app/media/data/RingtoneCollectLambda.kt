/*
 * Adapts a track query into a suspend block that takes a collector and an Int. Each call wraps a
 * new RingtoneQueryLoader, built from the captured arguments, in a cold flow and forwards
 * everything it emits.
 */
package app.media.data

import model.ContactFilterParams as Track
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow
import app.picker.SnackbarMessage
import app.picker.SourceType

class RingtoneCollectLambda(
    private val repository: MusicRepository,
    private val query: String,
    private val hiddenFolders: Set<String>,
    private val sourceType: SourceType,
    private val sortMode: SnackbarMessage,
) : suspend (FlowCollector<List<Track>>, Int) -> Unit {

    /**
     * The Int argument is unused. Each call runs a fresh query, which can still hit the repository
     * cache.
     */
    override suspend fun invoke(collector: FlowCollector<List<Track>>, value: Int) {
        collector.emitAll(
            flow(
                RingtoneQueryLoader(
                    repository = repository,
                    query = query,
                    hiddenFolders = hiddenFolders,
                    sourceType = sourceType,
                    orderBy = sortMode,
                )
            )
        )
    }
}
