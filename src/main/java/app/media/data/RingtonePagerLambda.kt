/*
 * Turns a repository and query key into a paging stream. Each call builds a Pager whose sources
 * come from one RepositoryProvider and forwards the Pager's flow into the collector.
 */
package app.media.data

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingSource
import model.ContactFilterParams

class RingtonePagerLambda(
    private val repository: MusicRepository,
    private val query: QueryKey,
) : suspend (FlowCollector<Any?>, Int) -> Unit {

    override suspend fun invoke(collector: FlowCollector<Any?>, value: Int) {
        val config = PagingConfig(pageSize = PageSizes.PAGE_SIZES[0] as Int)
        val sourceFactory = RepositoryProvider(
            repository,
            query
        )
        // Pager calls this factory each time it needs a new PagingSource, for example after
        // invalidation.
        @Suppress("UNCHECKED_CAST")
        collector.emitAll(Pager(config) { sourceFactory.invoke() as PagingSource<Int, ContactFilterParams> }.flow)
    }
}
