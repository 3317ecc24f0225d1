package app.media.data

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import p1.d1_2
import p1.e1_2
import p1.m0_2

class RingtonePagerLambda(
    private val repository: MusicRepository,
    private val query: QueryKey,
) : suspend (FlowCollector<Any?>, Int) -> Unit {

    override suspend fun invoke(collector: FlowCollector<Any?>, value: Int) {
        val config = e1_2()
        // The value is ignored. Every call builds a new source factory from the captured
        // repository and query and emits its stream.
        val sourceFactory = RingtonePagingSourceFactory(
            repository = repository,
            query = query
        )
        collector.emitAll(m0_2(d1_2(sourceFactory, null), config).e)
    }
}
