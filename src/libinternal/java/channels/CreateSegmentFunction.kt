/*
 * Builds segment id after prev on prev's channel; prev must be non-null.
 */
package channels

internal val CREATE_SEGMENT: (Long, ChannelSegment<Any>?) -> ChannelSegment<Any> = { id, prev ->
    ChannelSegment(id, prev, prev!!.channel!!, 0)
}
